/*
 * Logs each exception at error level, then passes it to the handler kept in a static field;
 * exceptions logged before setExceptionHandler runs are only logged.
 */
package com.prirovik.zenutilis.log;

import android.util.Log;

import com.prirovik.zenutilis.exception.ExceptionHandler;

/**
 * Logs caught exceptions and passes them to the ExceptionHandler set with setExceptionHandler.
 */
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";
    /**
     * Shared by all callers; each call to setExceptionHandler replaces the previous handler.
     */
    private static ExceptionHandler exceptionHandler;

    public static void setExceptionHandler(ExceptionHandler handler) {
        exceptionHandler = handler;
    }

    public static void logException(Exception e) {
        Log.e(TAG, "caught exception", e);
        if (exceptionHandler != null) {
            exceptionHandler.handleException(e);
        }
    }
}
