/*
 * Fans one delivered object out to subscribers held in two weak-keyed maps. It can itself be
 * subscribed to another group, because deliver simply calls dispatch. Each dispatch notifies the
 * regular subscribers, then the one-shot ones, and then empties the one-shot map. A subscriber
 * with no other strong reference may drop out of a WeakHashMap at any time.
 */
package net.brilano.funvideo.events.subscribers;

import java.util.Map;
import java.util.WeakHashMap;

import net.brilano.funvideo.utils.CommonUtils;

public class SubscriberGroup<T> extends Subscriber<T> {

    /**
     * The map is keyed by subscriber, with its name as the value. Subscribing the same subscriber
     * twice keeps one entry, so it receives each dispatch once.
     */
    private final WeakHashMap<Subscriber<? super T>, String> subscribers = new WeakHashMap<Subscriber<? super T>, String>(
            3);

    private final WeakHashMap<Subscriber<? super T>, String> oneShotSubscribers = new WeakHashMap<Subscriber<? super T>, String>(
            2);
    private Object source;

    public SubscriberGroup(Object src, String name) {
        super(name);
        source = src;
    }

    /**
     * Subscribes to the receivers.
     */
    public void subscribe(Subscriber<? super T> subscriber) {
        CommonUtils.requireNonNull(subscriber);
        subscribers.put(subscriber, subscriber.getName());
    }

    /**
     * Unsubscribes from the receivers; returns whether the subscriber was registered.
     */
    public boolean unsubscribe(Subscriber<? super T> subscriber) {
        CommonUtils.requireNonNull(subscriber);
        return oneShotSubscribers.remove(subscriber) != null || subscribers.remove(subscriber) != null;
    }

    public void dispatch(Object src, T data) {
        notifySubscribers(src, data, subscribers.entrySet());
        notifySubscribers(src, data, oneShotSubscribers.entrySet());
        // Clearing after delivery means each one-shot subscriber gets at most one object.
        oneShotSubscribers.clear();
    }

    private void notifySubscribers(Object src, T data, Iterable<Map.Entry<Subscriber<? super T>, String>> subscribers) {
        for (Map.Entry<Subscriber<? super T>, String> entry : subscribers) {
            Subscriber<? super T> subs = entry.getKey();
            String subsName = entry.getValue();

            subs.deliver(src, data);
        }
    }

    @Override
    public void deliver(Object src, T data) {
        dispatch(src, data);
    }
}
