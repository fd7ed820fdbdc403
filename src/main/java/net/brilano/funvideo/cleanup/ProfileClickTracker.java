package net.brilano.funvideo.cleanup;

import com.crashlytics.android.a.k;

public class ProfileClickTracker {

    /**
     * Logs one "ClickMoneyInProfile" event on every call.
     */
    public static void logMoneyClick() {
        k moneyClickEvent = new k("ClickMoneyInProfile");
        CrashlyticsHelper.logEvent(moneyClickEvent);
    }

}
