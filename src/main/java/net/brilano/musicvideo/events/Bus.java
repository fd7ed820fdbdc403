/*
 * Holds one lazily created EventBus subclass that the static helpers share. It is also installed
 * as EventBus's default, so code that calls EventBus.getDefault() reaches the same subscribers and
 * posts as these helpers.
 */
package net.brilano.musicvideo.events;

import de.greenrobot.event.EventBus;

public class Bus extends EventBus {

    private static Bus instance;

    /**
     * Synchronized so that concurrent first calls create and install only one instance.
     */
    public static synchronized Bus getInstance() {
        if (instance == null) {
            instance = new Bus();
            configureInstance(instance);
        }
        return instance;
    }

    // Stores the bus in EventBus's static "defaultInstance" field so that EventBus.getDefault() returns it.
    private static void configureInstance(Bus instance) {
        org.fest.reflect.core.Reflection.staticField("defaultInstance").ofType(EventBus.class).in(EventBus.class).set(instance);
    }

    public static Bus getDefaultBus() {
        if (instance == null) {
            getInstance();
        }
        return instance;
    }


    /**
     * Subscribers registered here receive the events sent by PostingEvent.post.
     */
    public static void registerSubscriber(final Object subscriber) {
        getDefaultBus().register(subscriber);
    }

    public static void unregisterSubscriber(final Object subscriber) {
        getDefaultBus().unregister(subscriber);
    }
}
