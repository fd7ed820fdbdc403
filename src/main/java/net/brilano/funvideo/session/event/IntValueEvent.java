/*
 * An event carrying one int, exposed as the final field index.
 */
package net.brilano.funvideo.session.event;

import net.brilano.funvideo.events.DefaultEvent;

public class IntValueEvent extends DefaultEvent {
    public final int index;

    public IntValueEvent(int index) {
        this.index = index;
    }
}
