/*
 * Checks that TimeAgoFormatter shows the largest whole unit of elapsed time, with one minute as
 * the least it shows.
 */
package net.brilano.funvideo.preview.time;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import net.brilano.funvideo.AppTest;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TimeAgoFormatterTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String ago(long minutes) {
        // Each time is moved 5 s later, so ago(60) is 59 min 55 s back giving "59 min ago",
        // ago(90) is 89 min 55 s giving "1 h ago", and ago(0) and ago(-60) lie in the future yet
        // still give "1 min ago".
        return TimeAgoFormatter.formatTimeAgo(context, DateTime.now().minusMinutes((int) minutes).plusSeconds(5));
    }

    @Test
    public void largestWholeUnit() {
        assertEquals("1 min ago", ago(0));
        assertEquals("1 min ago", ago(-60));
        assertEquals("59 min ago", ago(60));
        assertEquals("1 h ago", ago(90));
        assertEquals("1 d ago", ago(47 * 60));
        assertEquals("11 mon ago", ago(359L * 24 * 60 + 1));
        assertEquals("1 y ago", ago(365L * 24 * 60));
        // formatTimeSince with null falls back to "1 min".
        assertEquals("1 min", TimeAgoFormatter.formatTimeSince(context, null));
    }
}
