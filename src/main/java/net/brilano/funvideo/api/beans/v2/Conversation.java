package net.brilano.funvideo.api.beans.v2;

public class Conversation extends TypedData2 {
    private ListResponse2<UserProfile2> participants;
    private TypedData2 messages;
    private String updatedAt;

    public ListResponse2<UserProfile2> getParticipants() {
        return participants;
    }

    public void setParticipants(ListResponse2<UserProfile2> participants) {
        this.participants = participants;
    }

    public TypedData2 getMessages() {
        return messages;
    }

    public void setMessages(TypedData2 messages) {
        this.messages = messages;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
