/*
 * Counts video views in static state from reset until reportViewCount, which logs the count once
 * as an App Event and stops counting.
 */
package net.brilano.funvideo.cleanup;

public class ViewCountTracker {
  // -1 means counting is not active
  private static int viewCount = -1;

  public static void reset() {
    viewCount = 0;
  }
  public static void increment() {
    viewCount++;
  }
  public static void reportViewCount() {
    if(viewCount >= 0) {
      AnalyticsLogger logger = new AnalyticsLogger();
      // Counts above 10 fall into one bucket: 3 sends "3 VIEWS", 11 sends ">10 VIEWS".
      String value = viewCount > 10 ? ">10" : ""+viewCount;
      logger.logEventParam("FIDEO_VIEW_VIDEO_COUNT2", "view_video_count", value+" VIEWS");
      viewCount = -1;
    }
  }
}
