/*
 * An event that wraps a single ApiError status, set once at construction.
 */
package net.brilano.funvideo.session.event;

import net.brilano.funvideo.events.DefaultEvent;
import net.brilano.funvideo.api.ApiError;

public class StatusEvent extends DefaultEvent {
    private final ApiError status;

    public StatusEvent(ApiError status) {
        this.status = status;
    }
}
