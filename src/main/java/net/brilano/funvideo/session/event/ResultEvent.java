package net.brilano.funvideo.session.event;

import net.brilano.funvideo.events.DefaultEvent;
import net.brilano.funvideo.api.ApiError;

/**
 * Pairs a payload of any type T with its ApiError status.
 */
public class ResultEvent<T> extends DefaultEvent {
    public final T value;
    public final ApiError response;

    public ResultEvent(T value, ApiError response) {
        this.value = value;
        this.response = response;
    }
}
