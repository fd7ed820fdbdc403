package net.brilano.funvideo;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Non-fatal errors go to Crashlytics. handleException also prints the stack trace.
 */
public class ErrorReporter {

    public static void handleException(Throwable e) {
        Log.e("ErrorReporter", "handled exception", e);
        logException(e);
    }

    public static void logException(Throwable e) {
        Crashlytics.getInstance().core.logException(e);
    }

    public static void reportException(Throwable e) {
        logException(e);
    }
}
