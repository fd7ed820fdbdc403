/*
 * Checks the events that the analytics helpers write to the log under the AppEventsLogger tag. The
 * view counter is reported in buckets, and the network logger records the active connection as
 * WIFI, MOBILE or NONE. Both parts read the expected events back from Robolectric's ShadowLog.
 */
package net.brilano.funvideo.cleanup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.stream.Collectors;

import net.brilano.funvideo.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class AnalyticsLoggerTest extends AppTest {

    /**
     * Returns the messages of the logged events whose text starts with the event name, in the
     * order they were logged.
     */
    private static List<String> events(String name) {
        return ShadowLog.getLogsForTag("AppEventsLogger").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith(name)).collect(Collectors.toList());
    }

    @Test
    public void viewCountsAndNetworkTypesAreBucketed() {
        // After 11 increments, the report shows the bucket ">10 VIEWS" instead of the exact count.
        // The expected list has no entry for the second report made straight afterwards, and after
        // a reset a single view is reported as "1 VIEWS".
        ViewCountTracker.reset();
        for (int i = 0; i < 11; i++) {
            ViewCountTracker.increment();
        }
        ViewCountTracker.reportViewCount();
        ViewCountTracker.reportViewCount();
        ViewCountTracker.reset();
        ViewCountTracker.increment();
        ViewCountTracker.reportViewCount();
        assertEquals(List.of("FIDEO_VIEW_VIDEO_COUNT2 Bundle[{view_video_count=>10 VIEWS}]",
                "FIDEO_VIEW_VIDEO_COUNT2 Bundle[{view_video_count=1 VIEWS}]"), events("FIDEO_VIEW_VIDEO_COUNT2"));

        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the earlier events so that only the network events logged below are read back.
        ShadowLog.clear();
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    type, 0, true, NetworkInfo.State.CONNECTED));
            new NetworkEventLogger().logNetworkState(app);
        }
        // When there is no active network at all, the logger records NONE.
        shadowOf(manager).setActiveNetworkInfo(null);
        new NetworkEventLogger().logNetworkState(app);
        assertEquals(List.of("FIDEO_NET Bundle[{NET=WIFI}]", "FIDEO_NET Bundle[{NET=MOBILE}]", "FIDEO_NET Bundle[{NET=NONE}]"),
                events("FIDEO_NET"));
    }
}
