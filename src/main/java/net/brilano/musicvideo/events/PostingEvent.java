/*
 * Lets a message post itself to the subscribers of the shared Bus.
 */
package net.brilano.musicvideo.events;

public class PostingEvent implements Message2 {

    public void post() {
        Bus.getDefaultBus().post(this);
    }

}
