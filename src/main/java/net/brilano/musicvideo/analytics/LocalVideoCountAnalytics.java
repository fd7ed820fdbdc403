/*
 * Sends the local video count as a "LocalVideoCountFunc" event, bucketed into "0", "1-5" or "More
 * than 5", then sets a flag in AppPreferences so that later calls send nothing.
 */
package net.brilano.musicvideo.analytics;

import com.crashlytics.android.answers.CustomEvent;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.preference.AppPreferences;
import net.brilano.musicvideo.analytics.core.AnalyticsReporter;

public class LocalVideoCountAnalytics {

    // Reports the local video count only once; a preference flag remembers that it was sent.
    public static void track(int videoCount) {
        AppPreferences appPreferences = new AppPreferences(FunVideoApplication.getAppContext());
        if (!appPreferences.hasReportLocalVideoCount().get()) {

            if (videoCount == 0) {
                AnalyticsReporter.report(new CustomEvent("LocalVideoCountFunc").putCustomAttribute("Type", "0"));
            } else if (videoCount > 5) {
                AnalyticsReporter.report(new CustomEvent("LocalVideoCountFunc").putCustomAttribute("Type", "More than 5"));
            } else {
                AnalyticsReporter.report(new CustomEvent("LocalVideoCountFunc").putCustomAttribute("Type", "1-5"));
            }
            // The flag is set only after report returns, so an exception thrown there leaves it
            // unset for the next call.
            appPreferences.hasReportLocalVideoCount().put(true);
        }

    }
}
