package net.brilano.funvideo.cleanup;

import com.crashlytics.android.a.k;

public class StreamFailureTracker {
  /**
   * Logs one "PlayStreamVideoFailed" event on every call, with no de-duplication.
   */
  public static void logStreamFailed() {
    k streamFailedEvent = new k("PlayStreamVideoFailed");
    CrashlyticsHelper.logEvent(streamFailedEvent);
  }
}
