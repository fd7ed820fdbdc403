/*
 * A ValueEvent whose value is the Video2 that was selected.
 */
package net.brilano.funvideo.session.event;

import net.brilano.funvideo.api.beans.v2.Video2;

public class VideoSelectedEvent extends ValueEvent<Video2> {
    public VideoSelectedEvent(Video2 value) {
        super(value);
    }
}
