package net.brilano.funvideo.cleanup;

import com.crashlytics.android.a.a_2;
import com.crashlytics.android.a.ad;

/**
 * Each share is logged twice, as an App Event parameter and as an ad event to a_2.c(), with the
 * same target string in both.
 */
public class ShareEventLogger extends AnalyticsLogger {

    public void logFacebookShare() {
        logEventParam("FIDEO_SHARE_ON2", "SHARE_ON2", "FACEBOOK");

        ad event = new ad().a("FACEBOOK");
        a_2.c().a(event);
    }

    public void logGooglePlusShare() {
        logEventParam("FIDEO_SHARE_ON2", "SHARE_ON2", "GOOGLE_PLUS");

        ad event = new ad().a("GOOGLE_PLUS");
        a_2.c().a(event);
    }

    public void logMessengerShare() {
        logEventParam("FIDEO_SHARE_ON2", "SHARE_ON2", "MESSENGER");

        ad event = new ad().a("MESSENGER");
        a_2.c().a(event);
    }

    public void logTwitterShare() {
        logEventParam("FIDEO_SHARE_ON2", "SHARE_ON2", "TWITTER");

        ad event = new ad().a("TWITTER");
        a_2.c().a(event);
    }

    public void logWhatsAppShare() {
        // Both calls use the string "WHTAS_APP" exactly as written, and the two must stay
        // identical.
        logEventParam("FIDEO_SHARE_ON2", "SHARE_ON2", "WHTAS_APP");

        ad event = new ad().a("WHTAS_APP");
        a_2.c().a(event);
    }

    public void logOthersShare() {
        logEventParam("FIDEO_SHARE_ON2", "SHARE_ON2", "OTHERS");

        ad event = new ad().a("OTHERS");
        a_2.c().a(event);
    }
}
