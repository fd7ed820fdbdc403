/*
 * Reports once per tracker instance whether a video streamed. The first reportStreamed call sends
 * a VideoStreamPercent CustomEvent with VideoHasStreamed set to Yes or No. Later calls do nothing,
 * because both paths check and set the shared reported flag, so reporting again needs a new
 * instance.
 */
package net.brilano.funvideo.cleanup;

import com.crashlytics.android.answers.CustomEvent;

public class VideoStreamTracker {
  // only the first result is reported
  private boolean reported = false;

  public void reportStreamed(final boolean videoStreamed) {
    if(videoStreamed) {
      reportStreamedYes();

    } else {
      reportStreamedNo();

    }
  }

  private void reportStreamedYes() {
    if(!reported) {
      reported = true;

      CustomEvent videoStreamEvent = new CustomEvent("VideoStreamPercent")
          .putCustomAttribute("VideoHasStreamed", "Yes");

      CrashlyticsHelper.logEvent(videoStreamEvent);

    }
  }

  private void reportStreamedNo() {
    if(!reported) {
      reported = true;

      CustomEvent videoStreamEvent = new CustomEvent("VideoStreamPercent")
          .putCustomAttribute("VideoHasStreamed", "No");

      CrashlyticsHelper.logEvent(videoStreamEvent);

    }
  }
}
