package net.brilano.funvideo.events;

import de.greenrobot.event.EventBus;

/**
 * App-wide EventBus. createInstance and getInstance both lock, so the first use creates one bus.
 */
public class Bus extends EventBus {
    private static Bus instance;

    /**
     * The default instance of {@link Bus}
     */
    public synchronized static Bus createInstance() {
        if (instance == null) {
            instance = new Bus();
            registerDefault(instance);
        }
        return instance;
    }

    private static void registerDefault(Bus bus) {
        org.fest.reflect.core.Reflection.staticField("defaultInstance").ofType(EventBus.class).in(EventBus.class).set(bus);
    }

    /**
     * Get the default instance of {@link Bus}
     */
    public synchronized static Bus getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }


    /**
     * Registers on the shared bus, creating the bus on first use.
     */
    public static void registerListener(Object listener) {
        EventBus bus = getInstance();
        bus.register(listener);
    }

    public static void unregisterListener(Object listener) {
        EventBus bus = getInstance();
        bus.unregister(listener);
    }
}
