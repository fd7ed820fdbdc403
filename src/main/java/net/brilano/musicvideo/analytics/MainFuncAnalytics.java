/*
 * Reports taps on the main entry points. Every method sends the same "MainFuncClick" event and
 * differs only in its Type: "PickUpMusic", "ShootFirst", "Videos" or "PickPhoto".
 */
package net.brilano.musicvideo.analytics;

import com.crashlytics.android.answers.CustomEvent;

import net.brilano.musicvideo.analytics.core.AnalyticsReporter;

public class MainFuncAnalytics {

    /**
     * Each call builds a new event, so attributes never carry over from one report to the next.
     */
    public static void pickUpMusic() {
        CustomEvent event = new CustomEvent("MainFuncClick")
                .putCustomAttribute("Type", "PickUpMusic");
        AnalyticsReporter.report(event);
    }

    public static void shootFirst() {
        CustomEvent event = new CustomEvent("MainFuncClick")
                .putCustomAttribute("Type", "ShootFirst");
        AnalyticsReporter.report(event);
    }

    public static void videos() {
        CustomEvent event = new CustomEvent("MainFuncClick")
                .putCustomAttribute("Type", "Videos");
        AnalyticsReporter.report(event);
    }

    public static void pickPhoto() {
        CustomEvent event = new CustomEvent("MainFuncClick")
                .putCustomAttribute("Type", "PickPhoto");
        AnalyticsReporter.report(event);
    }
}
