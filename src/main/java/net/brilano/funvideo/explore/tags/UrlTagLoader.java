/*
 * A video feed that starts from whatever string its constructor receives.
 */
package net.brilano.funvideo.explore.tags;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.main.loaders.VideoFeed;

public class UrlTagLoader extends VideoFeed {

    private String url;

    public UrlTagLoader(String url) {
        this.url = url;
    }

    @Override
    protected String getInitialUrl() {
        return url;
    }

    @Override
    protected DelayedRequest createLoader(String url, ApiRequest.CompletionListener listener) {
        return ApiRequests.getVideos(url, listener);
    }
}
