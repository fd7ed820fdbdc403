/*
 * An event that carries a single DelayedRequest, fixed at construction in a public final field.
 */
package net.brilano.funvideo.session.event;

import net.brilano.funvideo.events.DefaultEvent;
import net.brilano.funvideo.api.DelayedRequest;

public class SessionRequestEvent extends DefaultEvent{
    public final DelayedRequest request;

    public SessionRequestEvent(DelayedRequest request) {
        this.request = request;
    }


}
