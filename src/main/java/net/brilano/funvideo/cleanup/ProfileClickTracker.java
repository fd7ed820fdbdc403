/*
 * Sends a new attribute-less ClickMoneyInProfile CustomEvent through CrashlyticsHelper on every
 * call.
 */
package net.brilano.funvideo.cleanup;

import com.crashlytics.android.answers.CustomEvent;

public class ProfileClickTracker {

    public static void logMoneyClick() {
        CustomEvent moneyClickEvent = new CustomEvent("ClickMoneyInProfile");
        CrashlyticsHelper.logEvent(moneyClickEvent);
    }

}
