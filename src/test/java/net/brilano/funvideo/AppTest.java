package net.brilano.funvideo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Base of the tests that run the app against the stub server: waits run the main looper while the
 * app's background threads and the server work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        // APPLOG=1 shows the app's log while a test runs
        if (System.getenv("APPLOG") != null) {
            ShadowLog.stream = System.out;
        }
    }

    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }
}
