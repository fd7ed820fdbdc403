package net.brilano.funvideo.cleanup;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * Shared entry point for CustomEvents; the trackers call this, not Answers.getInstance().
 */
public class CrashlyticsHelper {
    public static void logEvent(CustomEvent event) {
        Answers.getInstance().logCustom(event);
    }
}
