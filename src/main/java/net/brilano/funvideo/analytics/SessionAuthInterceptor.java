/*
 * Specializes HmacSigningCallback for a session by supplying the Authorization header format and
 * the key bytes, and refuses to be built outside compat mode.
 */
package net.brilano.funvideo.analytics;

import java.io.UnsupportedEncodingException;

import net.brilano.funvideo.BuildCompat;
import net.brilano.funvideo.api.beans.v2.UserSession2;

public class SessionAuthInterceptor extends HmacSigningCallback {

    public SessionAuthInterceptor(UserSession2 session) {
        super(session);

        // Construction throws a RuntimeException unless BuildCompat reports compat mode, so
        // callers must check before creating one.
        if (!BuildCompat.isCompatMode()) {
            throw new RuntimeException("Authorization");
        }
    }

    @Override
    protected String formatAuthorization(String hash) {
        // The header value has the form "SUPERAUTH <sessionId>:<hash>", using the session held by
        // the parent class.
        return "SUPERAUTH " + session.getSessionId() + ":" + hash;
    }

    @Override
    protected boolean hasSessionKey() {
        // Reports a key for every session, whatever the session holds.
        return true;
    }

    @Override
    protected byte[] getSessionKeyBytes() {
        byte[] keyData;
        try {
            keyData = "12345678".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // This falls back to the platform default charset; UTF-8 is always supported on Java,
            // so this path is not expected to run.
            keyData = "12345678".getBytes();
        }
        return keyData;
    }

}
