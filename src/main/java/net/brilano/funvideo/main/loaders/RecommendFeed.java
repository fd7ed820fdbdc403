/*
 * Video feed that loads in two stages: the top-videos URL first, whose page is cut down to a
 * random sample, then the videos URL through ApiRequests.getHotVideos. The sampled flag selects
 * the stage for getInitialUrl, createLoader, onComplete and markNoMore. forceRefresh clears it so
 * a refresh starts over from the top videos.
 */
package net.brilano.funvideo.main.loaders;

import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.ApiUrls;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.api.response.PageListResponseBase2;

public class RecommendFeed extends VideoFeed {
    private boolean sampled = false;

    @Override
    public void forceRefresh() {
        sampled = false;
        super.forceRefresh();
    }

    @Override
    protected String getInitialUrl() {
        return sampled ? ApiUrls.getInstance().getVideosUrl() : ApiUrls.getInstance().getTopVideosUrl();
    }

    @Override
    protected DelayedRequest createLoader(String url, ApiRequest.CompletionListener listener) {
        return sampled ? ApiRequests.getHotVideos(url, listener) : ApiRequests.getVideoPages(url, listener);
    }

    @Override
    public void onComplete(ApiRequest request, ApiResponse response) {
        if (!sampled && response.isValid()) {
            PageListResponseBase2 body = (PageListResponseBase2) response.getBody();
            if (body != null) {
                List<Video2> result = new ArrayList<>();
                List<Video2> items = body.getItems();
                int count = items.size();
                // large first pages are reduced to a random sample of half their size
                if (count > 6) {
                    // Picks are made with replacement, so the same item can be picked twice; for
                    // 10 items, five indexes in 0..9 are drawn, and Math.random() staying below 1
                    // keeps each index below count.
                    int limit = count / 2;
                    for (int i = 0; i < limit; i++) {
                        result.add(items.get((int) (Math.random() * count)));
                    }
                } else {
                    result.addAll(items);
                }
                if (clearPending) {
                    clearItems();
                }
                appendItems(result);
                // Set before startLoading() so that from here on getInitialUrl() and
                // createLoader() give the second stage.
                sampled = true;
                clearPending = false;
                startLoading();
            }
        } else {
            super.onComplete(request, response);
        }
    }

    @Override
    public boolean isLoadingMore() {
        return false;
    }

    @Override
    public boolean hasPopularize() {
        return false;
    }

    @Override
    protected void markNoMore() {
        // The first no-more signal only switches stage and keeps hasMore true; only a second one,
        // in the sampled stage, ends the feed.
        if (!sampled) {
            sampled = true;
            hasMore = true;
        } else {
            hasMore = false;
        }
    }
}
