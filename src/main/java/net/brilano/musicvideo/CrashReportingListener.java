/*
 * An ExceptionHandler that sends exceptions to Crashlytics as non-fatal reports; handleException
 * also prints the stack trace locally.
 */
package net.brilano.musicvideo;

import com.crashlytics.android.Crashlytics;
import com.prirovik.zenutilis.exception.ExceptionHandler;

public class CrashReportingListener implements ExceptionHandler {

    @Override
    public void handleException(Exception exception) {
        exception.printStackTrace();
        Crashlytics.getInstance().core.logException(exception);
    }

    @Override
    public void reportException(Exception exception) {
        Crashlytics.getInstance().core.logException(exception);
    }
}
