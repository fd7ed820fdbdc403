/*
 * One chat message: a typed reference to its author, a content object that holds the text, and its
 * creation time as a string.
 */
package net.brilano.funvideo.api.beans.v2;

public class ChatMessage extends TypedData2 {
    private TypedData2 author;
    private Content content;
    private String createdAt;

    public TypedData2 getAuthor() {
        return author;
    }

    public void setAuthor(TypedData2 author) {
        this.author = author;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Serializable because TypedData2 is, and Java serialization of a message fails on any
     * non-transient field whose type is not Serializable.
     */
    public static class Content implements java.io.Serializable {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
