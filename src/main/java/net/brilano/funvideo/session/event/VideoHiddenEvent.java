/*
 * Announces the URI of a newly hidden video; HiddenVideoManager posts it from hideVideo.
 */
package net.brilano.funvideo.session.event;

import net.brilano.funvideo.events.DefaultEvent;

public class VideoHiddenEvent extends DefaultEvent {
    private String uri;

    public VideoHiddenEvent(String videoUri) {
        uri = videoUri;
    }

    public String getUri() {
        return uri;
    }
}
