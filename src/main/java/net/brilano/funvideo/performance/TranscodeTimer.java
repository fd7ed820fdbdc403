/*
 * Times transcoding. Unlike the base class, a success report with no pending start returns
 * silently instead of logging an exception.
 */
package net.brilano.funvideo.performance;

public class TranscodeTimer extends PerformanceTimer {
  public TranscodeTimer() {
    super();
    setEventName("transCodeTime");
  }

  @Override
  public void reportSuccess() {
    if (startTime == 0) return;
    super.reportSuccess();
    startTime = 0;
  }
}
