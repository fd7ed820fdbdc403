/*
 * Factories for performance timers that label video or audio download durations, differing only in
 * the event name each sets.
 */
package net.brilano.funvideo.performance;

public class DownloadTimer extends PerformanceTimer {

  public static DownloadTimer createVideoTimer() {
    DownloadTimer timer = new DownloadTimer();
    timer.setEventName("videoDownloadTime");
    return timer;
  }

  public static DownloadTimer createAudioTimer() {
    DownloadTimer timer = new DownloadTimer();
    timer.setEventName("audioDownloadTime");
    return timer;
  }
}
