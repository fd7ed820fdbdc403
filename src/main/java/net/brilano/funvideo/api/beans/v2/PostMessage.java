package net.brilano.funvideo.api.beans.v2;

/**
 * Body of a chat message sent to one profile.
 */
public class PostMessage {
    private String receiverUri;
    private String text;

    public void setReceiverUri(String receiverUri) {
        this.receiverUri = receiverUri;
    }

    public void setText(String text) {
        this.text = text;
    }
}
