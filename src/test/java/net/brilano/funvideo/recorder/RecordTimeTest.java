package net.brilano.funvideo.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brilano.funvideo.AppTest;

import org.junit.Test;

/** Runs as the app's other tests do, so the app's start is answered before the next test. */
public class RecordTimeTest extends AppTest {

    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void pausesDoNotCount() {
        final List<String> fired = new ArrayList<>();
        RecordTime time = new RecordTime().setMinDuration(3000).setMaxDuration(20000);
        time.setListener(new RecordTime.RecordTimeListener() {
            public void onMinDurationReached() { fired.add("A@" + time.getRecordedTime()); }
            public void onMaxDurationReached() { fired.add("B@" + time.getRecordedTime()); }
        });
        time.start();
        pass(1000);
        time.pause();
        pass(5000);
        // no limit fires while paused, and the pause does not count
        assertTrue(fired.isEmpty());
        time.resume();
        assertEquals(1000, time.getRecordedTime());
        pass(2000);
        assertEquals(Arrays.asList("A@3000"), fired);
    }

    @Test
    public void timeIsRightWhilePausedAndOverTwoPauses() {
        RecordTime time = new RecordTime();
        time.start();
        pass(1000);
        time.pause();
        pass(5000);
        assertEquals(1000, time.getRecordedTime());
        time.resume();
        pass(1000);
        time.pause();
        pass(3000);
        assertEquals(2000, time.getRecordedTime());
        // both pauses stay left out after the second resume
        time.resume();
        pass(500);
        assertEquals(2500, time.getRecordedTime());
    }
}
