package net.brilano.funvideo.cleanup;

import com.crashlytics.android.a.a_2;
import com.crashlytics.android.a.s;

public class SessionEventTracker {

    public static void logSessionEvent() {
        // Sent with no fields set; every call sends a new s event.
        s sessionEvent = new s();
        a_2.c().a(sessionEvent);
    }
}
