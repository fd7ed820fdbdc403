/*
 * Sends an "EditVideoPhotoCount" event whose Type attribute is a range bucket for the photo count.
 */
package net.brilano.musicvideo.analytics;

import com.crashlytics.android.answers.CustomEvent;

import net.brilano.musicvideo.analytics.core.AnalyticsReporter;

public class EditVideoPhotoCountAnalytics {


    public static void track(int size) {

        CustomEvent event = new CustomEvent("EditVideoPhotoCount");

        // Buckets are checked in rising order, so 15 lands in "10-20" and 10 in "1-10". Zero or
        // negative counts report "0".
        if (size <= 0) {
            event.putCustomAttribute("Type", "0");
        }
        else if (size <= 10) {
            event.putCustomAttribute("Type", "1-10");
        }
        else if (size <= 20) {
            event.putCustomAttribute("Type", "10-20");
        }
        else if (size <= 30) {
            event.putCustomAttribute("Type", "20-30");
        }
        else {
            event.putCustomAttribute("Type", "More than 30");
        }

        AnalyticsReporter.report(event);
    }
}
