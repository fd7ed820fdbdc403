/*
 * Sends Facebook App Events through AppEventsLogger, either as a bare event name or as a name with
 * one string parameter. Any exception from the logging call goes to ErrorReporter.logException and
 * does not reach the caller. The context comes from FunVideoApplication.getAppContext() at
 * construction, and subclasses build their events on logEvent and logEventParam.
 */
package net.brilano.funvideo.cleanup;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import net.brilano.funvideo.ErrorReporter;
import net.brilano.funvideo.FunVideoApplication;

public class AnalyticsLogger {
    private final String eventNamePrefix = "eventName = ";
    private final String eventFieldPrefix = ", eventField = ";
    private final String eventValuePrefix = ", eventValue = ";
    protected Context context;

    public AnalyticsLogger() {
        this.context = FunVideoApplication.getAppContext();
    }

    public void logEvent(final String eventName) {
        // A new AppEventsLogger is created on every call and sits outside the try, so only the
        // logEvent call itself is guarded.
        final AppEventsLogger eventsLogger = AppEventsLogger.newLogger(context);
        try {
            eventsLogger.logEvent(eventName);

        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }

    public void logEventParam(final String eventName, final String eventField, final String eventValue) {
        final Bundle bundle = new Bundle();
        // The bundle holds exactly one key/value pair, so each call reports a single parameter.
        bundle.putString(eventField, eventValue);
        logEventWithBundle(eventName, bundle);
    }

    private void logEventWithBundle(final String eventName, final Bundle bundle) {
        final AppEventsLogger eventsLogger = AppEventsLogger.newLogger(context);
        try {
            eventsLogger.logEvent(eventName, bundle);
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }
}
