/*
 * Logs one App Event whose field shares the event's name, with the value Finished or Unfinished.
 */
package net.brilano.funvideo.cleanup;

public class VideoPreviewLogger extends AnalyticsLogger {
  public void logPreviewState(final boolean finished) {
    logEventParam("FIDEO_VIDEO_PREVIEW_STATE", "FIDEO_VIDEO_PREVIEW_STATE", finished
        ? "Finished"
        : "Unfinished");
  }
}
