/*
 * An event pairing a sign-in ApiError status with the session held at that moment, which may be an
 * older session or null after a failure.
 */
package net.brilano.funvideo.session.event;

import net.brilano.funvideo.api.beans.v2.UserSession2;
import net.brilano.funvideo.events.DefaultEvent;
import net.brilano.funvideo.api.ApiError;

public class SessionResultEvent extends DefaultEvent {
    public final UserSession2 session;
    public final ApiError response;

    public SessionResultEvent(ApiError response, UserSession2 session) {
        this.response = response;
        this.session = session;
    }
}
