package net.brilano.funvideo.events;

import static org.junit.Assert.assertSame;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusTest {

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
