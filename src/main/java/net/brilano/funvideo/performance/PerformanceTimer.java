/*
 * Times an operation and reports its outcome under the performanceV3 category, both to an
 * analytics logger and as an Answers custom event. Callers call start, then finish or
 * reportSuccess or reportError directly. Each report resets startTime and endTime to 0, so one
 * start supports one success report. The error tag defaults to the device locale's country and is
 * replaced by the error code when finish reports a failure.
 */
package net.brilano.funvideo.performance;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import net.brilano.funvideo.ErrorReporter;
import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.cleanup.AnalyticsLogger;

public class PerformanceTimer {
  private AnalyticsLogger logger = new AnalyticsLogger();

  protected String category;
  protected String eventName;
  protected String duration;
  protected String errorTag;
  protected long startTime;
  protected long endTime;

  public PerformanceTimer() {
    category = "performanceV3";

    // Sets the default error tag; for example, a US locale gives "errorUS", which reportError uses
    // unless finish has replaced it.
    String country = FunVideoApplication.getApp().getResources().getConfiguration().locale.getCountry();

    setErrorTag("error" + country);
  }

  public PerformanceTimer setEventName(String eventName){
    this.eventName = eventName;
    return this;
  }

  public PerformanceTimer setErrorTag(String errorTag){
    this.errorTag = errorTag;
    return this;
  }

  public void start() {
    startTime = System.currentTimeMillis();
    endTime = 0;
  }

  /**
   * A failure overwrites the error tag, so an error code of 404 is reported as "error404".
   */
  public void finish(boolean success, int errorCode) {
    if (success) {
      reportSuccess();
    } else {
      setErrorTag("error" + String.valueOf(errorCode));
      reportError();
    }
  }

  public void reportSuccess() {
    // Catches a success report with no start, including a second report after the reset below; it
    // logs an exception and sends nothing.
    if (startTime <= 0) {
      ErrorReporter.logException(new RuntimeException("Hey! How can I end before start!"));
      return;
    }
    endTime = System.currentTimeMillis();
    // Uses whole seconds from integer division: 2500 ms becomes "2s" and 999 ms becomes "0s".
    duration = (endTime - startTime)/1000 + "s";
    logger.logEventParam(category, eventName, duration);
    logger.logEventParam(category, eventName, "Success");

    Answers.getInstance().logCustom(new CustomEvent(eventName).putCustomAttribute("State", "Success"));

    startTime = 0;
    endTime = 0;
  }

  /**
   * Sends no duration and does not check startTime, so it can run without a prior start.
   */
  public void reportError() {
    logger.logEventParam(category, eventName, errorTag);
    CustomEvent event = new CustomEvent(eventName).putCustomAttribute("State", "error");
    Answers.getInstance().logCustom(event);

    startTime = 0;
    endTime = 0;
  }
}
