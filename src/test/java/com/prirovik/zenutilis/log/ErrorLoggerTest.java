package com.prirovik.zenutilis.log;

import static org.junit.Assert.assertTrue;

import net.brilano.funvideo.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ErrorLoggerTest extends AppTest {

    @Test
    public void caughtErrorsAreReportedToCrashlytics() {
        ErrorLogger.logException(new IllegalStateException("trim failed"));
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream()
                .anyMatch(log -> "trim failed".equals(log.throwable.getMessage())));
    }
}
