/*
 * The one sending point for the analytics classes: it forwards each event to the shared Answers
 * instance.
 */
package net.brilano.musicvideo.analytics.core;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class AnalyticsReporter {

    public static void report(CustomEvent event) {
        Answers.getInstance().logCustom(event);
    }
}
