package net.brilano.funvideo.session.event;

import net.brilano.funvideo.events.DefaultEvent;
import net.brilano.funvideo.api.ApiError;

/**
 * Pairs a payload with its ApiError status; the field is named video for any T.
 */
public class ResultEvent<T> extends DefaultEvent {
    public final T video;
    public final ApiError response;

    public ResultEvent(T video, ApiError response) {
        this.video = video;
        this.response = response;
    }
}
