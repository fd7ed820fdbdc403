package net.brilano.funvideo.cleanup;

import com.crashlytics.android.a.a_2;
import com.crashlytics.android.a.o;

public class InviteEventLogger extends AnalyticsLogger {

    /**
     * Each invite is sent twice: once as an App Event and once as an o event to a_2.c().
     */
    public void logInvite() {
        logEvent("FIDEO_INVITE");

        o upLoadEvent = new o().a("Facebook=");
        a_2.c().a(upLoadEvent);
    }
}
