package net.brilano.funvideo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.okhttp.Dispatcher;

import java.util.concurrent.Callable;

import net.brilano.funvideo.api.ApiRequest;

import org.junit.After;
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

    /** Waits until the app's requests are answered. */
    protected static void waitForRequests() {
        Dispatcher d = ApiRequest.getDefaultClient().getDispatcher();
        waitFor("requests", () -> ServerApp.requests.get() == 0 && d.getQueuedCallCount() == 0
                && d.getRunningCallCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** An answer that comes after a test would reach the next test's app. */
    @After
    public void answerRequests() {
        waitForRequests();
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
