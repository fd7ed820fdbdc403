package net.brilano.funvideo.events;

/**
 * Base event class that posts itself to the default {@link Bus}
 */
public class BaseEvent implements Event {

    @Override
    public void post() {
        // Every post goes to the shared bus, creating it on first use.
        final Bus bus = Bus.getInstance();
        bus.post(this);
    }
}
