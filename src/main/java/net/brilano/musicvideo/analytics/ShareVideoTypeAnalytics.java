/*
 * Sends a "ShareVideoType" event whose Type attribute is the caller's string, passed through
 * unchanged with no mapping.
 */
package net.brilano.musicvideo.analytics;

import com.crashlytics.android.answers.CustomEvent;

import net.brilano.musicvideo.analytics.core.AnalyticsReporter;

public class ShareVideoTypeAnalytics {

    public static void track(String type) {
        CustomEvent event = new CustomEvent("ShareVideoType")
                .putCustomAttribute("Type", type);
        AnalyticsReporter.report(event);
    }
}
