/*
 * Sends one attribute-less PlayStreamVideoFailed CustomEvent through CrashlyticsHelper every time
 * logStreamFailed is called.
 */
package net.brilano.funvideo.cleanup;

import com.crashlytics.android.answers.CustomEvent;

public class StreamFailureTracker {
  public static void logStreamFailed() {
    CustomEvent streamFailedEvent = new CustomEvent("PlayStreamVideoFailed");
    CrashlyticsHelper.logEvent(streamFailedEvent);
  }
}
