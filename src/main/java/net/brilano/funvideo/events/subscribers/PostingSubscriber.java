package net.brilano.funvideo.events.subscribers;

import net.brilano.funvideo.events.Event;

/**
 * Dispatches to its subscribers and then posts the event to the default bus.
 */
public class PostingSubscriber<T extends Event> extends SubscriberGroup {

    public static <T extends Event> PostingSubscriber<T> create(Object source, String name) {
        return new PostingSubscriber<T>(source, name);
    }

    public PostingSubscriber(Object src, String name) {
        super(src, name);
    }

    /**
     * Overrides the raw dispatch and forwards to the typed {@link #deliver(Object, Event)}.
     */
    @Override
    public void dispatch(Object src, Object object) {
        // T erases to Event, so an object that is not an Event throws ClassCastException here.
        deliver(src, (T) object);
    }

    public void deliver(Object src, T object) {
        // Group subscribers, including one-shot ones, are notified before the event goes to the
        // bus.
        super.dispatch(src, object);
        object.post();
    }

}
