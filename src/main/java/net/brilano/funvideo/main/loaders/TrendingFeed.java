/*
 * Video feed of the latest videos, built from the ApiUrls latest-videos URL and loaded through
 * ApiRequests.getLatestVideos.
 */
package net.brilano.funvideo.main.loaders;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiUrls;
import net.brilano.funvideo.api.DelayedRequest;

public class TrendingFeed extends VideoFeed {
    /**
     * Left empty so the inherited reset step does not run for this feed.
     */
    @Override
    protected void onReset() {
        //do nothing
    }

    @Override
    protected String getInitialUrl() {
        return ApiUrls.getInstance().getLatestVideosUrl();
    }

    @Override
    protected DelayedRequest createLoader(String url, ApiRequest.CompletionListener listener) {
        return ApiRequests.getLatestVideos(url, listener);
    }

    @Override
    public boolean isLoadingMore() {
        return false;
    }

}
