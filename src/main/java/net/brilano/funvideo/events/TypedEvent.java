package net.brilano.funvideo.events;

/**
 * Event that handles data of a given type.
 */
public interface TypedEvent extends Event {
}
