/*
 * Video feed for a fixed key: the constructor stores it, getInitialUrl() hands it back as the
 * first page URL, and createLoader() fetches each URL through ApiRequests.getVideoPage.
 */
package net.brilano.funvideo.main.loaders;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.DelayedRequest;

public class ChannelFeed extends VideoFeed {
    private String key;

    public ChannelFeed(String key) {
        this.key = key;
    }

    @Override
    protected String getInitialUrl() {
        return key;
    }

    @Override
    protected DelayedRequest createLoader(String url, ApiRequest.CompletionListener listener) {
        return ApiRequests.getVideoPage(url, listener);
    }
}
