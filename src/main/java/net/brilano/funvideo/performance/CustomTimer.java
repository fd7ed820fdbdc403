/*
 * Performance timer whose event name is chosen by the caller at construction.
 */
package net.brilano.funvideo.performance;

public class CustomTimer extends PerformanceTimer {
  public CustomTimer(String eventName){
    super();
    setEventName(eventName);
  }
}
