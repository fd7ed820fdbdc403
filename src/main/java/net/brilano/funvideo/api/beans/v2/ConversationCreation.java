package net.brilano.funvideo.api.beans.v2;

/**
 * Body that opens a conversation with the given profile URIs.
 */
public class ConversationCreation {
    private String[] participants;

    public void setParticipants(String[] participants) {
        this.participants = participants;
    }
}
