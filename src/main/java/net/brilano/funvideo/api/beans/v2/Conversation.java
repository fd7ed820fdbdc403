/*
 * A conversation: its participants' profiles inline as a list, a typed reference to its messages,
 * and its update time as a string.
 */
package net.brilano.funvideo.api.beans.v2;

public class Conversation extends TypedData2 {
    private ListResponse2<UserProfile2> participants;
    private TypedData2 messages;
    private String updatedAt;

    public ListResponse2<UserProfile2> getParticipants() {
        return participants;
    }

    public TypedData2 getMessages() {
        return messages;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
