package net.brilano.funvideo.events;

/**
 * Base class for typed event
 *
 * @param <T> The event data object type
 */
public abstract class AbstractTypedEvent<T> extends BaseEvent implements TypedEvent {

    /**
     * Handles this typed event
     */
    public abstract void handle(T data);
}
