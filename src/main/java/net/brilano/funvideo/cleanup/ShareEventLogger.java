/*
 * Six share methods differ only in their target constant. Every one logs under the same App Event
 * name and field, so in the App Event data the targets are told apart only by the value.
 */
package net.brilano.funvideo.cleanup;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;

/**
 * Each share is logged twice, as an App Event parameter and as a ShareEvent to Answers.getInstance(), with the
 * same target string in both.
 */
public class ShareEventLogger extends AnalyticsLogger {

    /**
     * The App Event goes first. Only that path catches exceptions, so an exception from
     * Answers.getInstance().logShare reaches the caller after the App Event has been sent.
     */
    public void logFacebookShare() {
        logEventParam("FIDEO_SHARE_ON2", "SHARE_ON2", "FACEBOOK");

        ShareEvent event = new ShareEvent().putMethod("FACEBOOK");
        Answers.getInstance().logShare(event);
    }

    public void logGooglePlusShare() {
        logEventParam("FIDEO_SHARE_ON2", "SHARE_ON2", "GOOGLE_PLUS");

        ShareEvent event = new ShareEvent().putMethod("GOOGLE_PLUS");
        Answers.getInstance().logShare(event);
    }

    public void logMessengerShare() {
        logEventParam("FIDEO_SHARE_ON2", "SHARE_ON2", "MESSENGER");

        ShareEvent event = new ShareEvent().putMethod("MESSENGER");
        Answers.getInstance().logShare(event);
    }

    public void logTwitterShare() {
        logEventParam("FIDEO_SHARE_ON2", "SHARE_ON2", "TWITTER");

        ShareEvent event = new ShareEvent().putMethod("TWITTER");
        Answers.getInstance().logShare(event);
    }

    /**
     * The target string here is WHTAS_APP, exactly as written, in both the App Event and the
     * ShareEvent.
     */
    public void logWhatsAppShare() {
        logEventParam("FIDEO_SHARE_ON2", "SHARE_ON2", "WHTAS_APP");

        ShareEvent event = new ShareEvent().putMethod("WHTAS_APP");
        Answers.getInstance().logShare(event);
    }

    /**
     * OTHERS is the catch-all target value, sent with the same event name and field as the named
     * targets.
     */
    public void logOthersShare() {
        logEventParam("FIDEO_SHARE_ON2", "SHARE_ON2", "OTHERS");

        ShareEvent event = new ShareEvent().putMethod("OTHERS");
        Answers.getInstance().logShare(event);
    }
}
