/*
 * A comment: its author, the profile it replies to, its text, and commentAt. commentAt has only a
 * getter and replyTo has only a setter, so replyTo is sent but never read here.
 */
package net.brilano.funvideo.api.beans.v2;

public class Comment2 extends TypedData2 {
    private UserProfile2 author;
    private UserProfile2 replyTo;
    private String content;
    private String commentAt;

    public UserProfile2 getAuthor() {
        return author;
    }

    public void setAuthor(UserProfile2 author) {
        this.author = author;
    }

    public void setReplyTo(UserProfile2 replyTo) {
        this.replyTo = replyTo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentAt() {
        return commentAt;
    }
}
