/*
 * Logs a "ShareVideoFuncClick" custom event with no attributes through AnalyticsReporter whenever
 * track is called.
 */
package net.brilano.musicvideo.analytics;

import com.crashlytics.android.answers.CustomEvent;

import net.brilano.musicvideo.analytics.core.AnalyticsReporter;

public class ShareVideoAnalytics {

    public static void track() {
        CustomEvent event = new CustomEvent("ShareVideoFuncClick");
        AnalyticsReporter.report(event);
    }
}
