/*
 * Both methods behave the same way: each wraps the event name in a ResponseDataException and hands
 * it to ErrorReporter.reportException.
 */
package net.brilano.funvideo.performance;

import net.brilano.funvideo.ErrorReporter;
import net.brilano.funvideo.analytics.ResponseValidator;

/**
 * Reports named events as non-fatal exceptions.
 */
public class EventLogger {

  public static void logEvent(String eventName) {
    ErrorReporter.reportException(new ResponseValidator.ResponseDataException(eventName));
  }

  public static void logEventAlias(String eventName) {
    ErrorReporter.reportException(new ResponseValidator.ResponseDataException(eventName));
  }
}
