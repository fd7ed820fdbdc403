/*
 * A video feed of the newest videos that carry tags.
 */
package net.brilano.funvideo.explore.tags;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiUrls;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.main.loaders.VideoFeed;

public class LatestTaggedLoader extends VideoFeed {

    @Override
    protected String getInitialUrl() {
        // Yields the videos URL plus ?order=latest&tagged=true, since append(boolean) writes the
        // literal true.
        StringBuffer buffer = new StringBuffer();

        buffer.append(ApiUrls.getInstance().getVideosUrl());
        buffer.append("?order=");
        buffer.append("latest");
        buffer.append("&tagged=");
        buffer.append(true);

        return buffer.toString();
    }

    @Override
    protected DelayedRequest createLoader(String url, ApiRequest.CompletionListener listener) {
        // The caller's listener is passed straight through to the videos request.
        return ApiRequests.getVideos(url, listener);
    }
}
