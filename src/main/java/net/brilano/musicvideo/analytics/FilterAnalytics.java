/*
 * Logs a bare "FilterFunc" custom event, with no attributes, each time track is called.
 */
package net.brilano.musicvideo.analytics;

import com.crashlytics.android.answers.CustomEvent;

import net.brilano.musicvideo.analytics.core.AnalyticsReporter;

public class FilterAnalytics {


    public static void track() {
        CustomEvent event = new CustomEvent("FilterFunc");

        AnalyticsReporter.report(event);
    }
}
