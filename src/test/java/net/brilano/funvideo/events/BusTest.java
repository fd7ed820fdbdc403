package net.brilano.funvideo.events;

import static org.junit.Assert.assertSame;

import de.greenrobot.event.EventBus;

import net.brilano.funvideo.AppTest;

import org.junit.Test;

/** Runs as the app's other tests do, so the app's start is answered before the next test. */
public class BusTest extends AppTest {

    private Object received;

    public void onEvent(DefaultEvent event) {
        received = event;
    }

    @Test
    public void postedEventReachesListenersAndBusIsTheDefault() {
        Bus.registerListener(this);
        DefaultEvent event = new DefaultEvent();
        event.post();
        Bus.unregisterListener(this);
        assertSame(event, received);
        assertSame(Bus.getInstance(), EventBus.getDefault());
    }
}
