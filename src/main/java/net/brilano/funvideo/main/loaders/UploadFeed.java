/*
 * Video feed that starts at the URL passed as key and fetches its pages through
 * ApiRequests.getVideoList. It replaces VideoFeed's redraw-only handlers for saved and selected
 * videos with handlers that put the event's video into the list.
 */
package net.brilano.funvideo.main.loaders;

import java.util.ArrayList;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.session.event.VideoSavedEvent;
import net.brilano.funvideo.session.event.VideoSelectedEvent;

public class UploadFeed extends VideoFeed {
    private String key;

    public UploadFeed(String key) {
        this.key = key;
    }

    @Override
    protected String getInitialUrl() {
        return key;
    }

    @Override
    protected DelayedRequest createLoader(String url, ApiRequest.CompletionListener listener) {
        return ApiRequests.getVideoList(url, listener);
    }

    @Override
    public void onEventMainThread(VideoSavedEvent event) {
        // Copied into an ArrayList because Collections.singletonList cannot be modified.
        onPageLoaded(new ArrayList<>(java.util.Collections.singletonList(event.value)));
    }

    @Override
    public void onEventMainThread(VideoSelectedEvent event) {
        if (getItems().isEmpty()) {
            ArrayList<Video2> children = new ArrayList<>(1);
            children.add(event.value);
            onPageLoaded(children);
        } else {
            // Inserted at the top directly, bypassing appendItems, so the hidden-video and
            // seen-URI checks are not applied.
            getItems().add(0, event.value);
        }
    }
}
