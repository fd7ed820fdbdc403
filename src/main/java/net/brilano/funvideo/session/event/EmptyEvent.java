/*
 * An event with no payload, built through the DefaultEvent no-argument constructor.
 */
package net.brilano.funvideo.session.event;

import net.brilano.funvideo.events.DefaultEvent;

public class EmptyEvent extends DefaultEvent{
    public EmptyEvent(){
        super();
    }
}
