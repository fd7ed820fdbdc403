/*
 * Feeds a collection's videos into VideoFeed's paging: the starting URL is the one given to the
 * constructor, and createLoader builds a collection-videos request for whatever page URL it
 * receives.
 */
package net.brilano.funvideo.collection;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.main.loaders.VideoFeed;

public class CollectionPageLoader extends VideoFeed {
    private final String initialUrl;

    public CollectionPageLoader(String url) {
        initialUrl = url;
    }

    @Override
    protected String getInitialUrl() {
        return initialUrl;
    }

    @Override
    protected DelayedRequest createLoader(String nextPage, ApiRequest.CompletionListener loadCompletionListener) {
        return ApiRequests.getCollectionVideos(nextPage, loadCompletionListener);
    }
}
