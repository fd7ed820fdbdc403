/*
 * An event carrying the ApiError status of a logout; SessionManager posts it with 200 OK.
 */
package net.brilano.funvideo.session.event;

import net.brilano.funvideo.events.DefaultEvent;
import net.brilano.funvideo.api.ApiError;

public class LogoutEvent extends DefaultEvent {
    public final ApiError response;

    public LogoutEvent(ApiError response) {
        this.response = response;
    }
}
