/*
 * A ValueEvent whose value is the Video2 that was saved.
 */
package net.brilano.funvideo.session.event;

import net.brilano.funvideo.api.beans.v2.Video2;

public class VideoSavedEvent extends ValueEvent<Video2> {
    public VideoSavedEvent(Video2 value) {
        super(value);
    }


}
