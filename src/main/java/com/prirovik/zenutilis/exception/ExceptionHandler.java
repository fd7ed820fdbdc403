package com.prirovik.zenutilis.exception;

/**
 * Receives exceptions the app catches: handleException for ones worth a local trace too,
 * reportException for ones only reported.
 */
public interface ExceptionHandler {

    void handleException(Exception exception);

    void reportException(Exception exception);
}
