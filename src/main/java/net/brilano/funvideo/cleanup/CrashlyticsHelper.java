package net.brilano.funvideo.cleanup;

import com.crashlytics.android.a.a_2;
import com.crashlytics.android.a.k;

/**
 * Shared entry point for k events; the trackers call this instead of a_2.c() themselves.
 */
public class CrashlyticsHelper {
    public static void logEvent(k event) {
        a_2.c().a(event);
    }
}
