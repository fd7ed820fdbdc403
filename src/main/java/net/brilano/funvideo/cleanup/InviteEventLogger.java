package net.brilano.funvideo.cleanup;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;

public class InviteEventLogger extends AnalyticsLogger {

    /**
     * Each invite is sent twice: once as an App Event and once as an InviteEvent to Answers.getInstance().
     */
    public void logInvite() {
        logEvent("FIDEO_INVITE");

        InviteEvent upLoadEvent = new InviteEvent().putMethod("Facebook=");
        Answers.getInstance().logInvite(upLoadEvent);
    }
}
