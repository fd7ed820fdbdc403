/*
 * Reports a "PreviewMusicFunc" event labelled by where the music preview was opened. It uses the
 * same source-to-Type mapping as the delete-video tracker.
 */
package net.brilano.musicvideo.analytics;

import com.crashlytics.android.answers.CustomEvent;

import net.brilano.musicvideo.analytics.core.AnalyticsReporter;

public class PreviewMusicAnalytics {

    /**
     * The constant is compared with equals on the literal, so a null source cannot throw. An
     * unmatched or null source sends the event without a Type.
     */
    public static void track(String type) {
        CustomEvent event = new CustomEvent("PreviewMusicFunc");
        if ("FROM_LOCAL_VIDEO".equals(type)) {
            event.putCustomAttribute("Type", "MyLibrary");
        }
        else if ("FROM_MY_VIDEO".equals(type)) {
            event.putCustomAttribute("Type", "MyVideos");
        }
        else if("FROM_PHOTO_VIDEO".equals(type)) {
            event.putCustomAttribute("Type", "PhotoVideo");
        }
        else if("FROM_RECORD".equals(type)) {
            event.putCustomAttribute("Type", "ShootVideo");
        }
        else if("FROM_MERGE".equals(type)) {
            event.putCustomAttribute("Type", "Merge");
        }
        AnalyticsReporter.report(event);
    }


}
