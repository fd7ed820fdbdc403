/*
 * Logs one App Event with the value LOGIN or UN_LOGIN, depending on isLogin.
 */
package net.brilano.funvideo.cleanup;

public class LoginEventLogger extends AnalyticsLogger {
    public void logLoginPage(final boolean isLogin) {
        logEventParam("FIDEO_ENTRY_LOGIN_PAGE2", "ENTRY_LOGIN_PAGE2", isLogin ? "LOGIN" : "UN_LOGIN");
    }
}
