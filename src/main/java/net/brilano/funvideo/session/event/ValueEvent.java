/*
 * A generic event carrying one value of type T in a public final field.
 */
package net.brilano.funvideo.session.event;

import net.brilano.funvideo.events.DefaultEvent;

public class ValueEvent<T> extends DefaultEvent{
    public final T value;

    public ValueEvent(T value) {
        this.value = value;
    }
}
