/*
 * Feeds a PagedListPresenter with the followings of one profile: the first page comes from the URI
 * given to the constructor, and each page URL the presenter passes in is loaded through
 * ApiRequests.getFollowingList.
 */
package net.brilano.funvideo.relationship.source;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.FollowingItem;
import net.brilano.funvideo.base.PagedListPresenter;

/**
 * Pages the users a profile follows, starting at that profile's followings URI.
 */
public class FollowingSource extends PagedListPresenter<FollowingItem> {

    /**
     * Fixed at construction and used only for the first page.
     */
    private String uri;

    public FollowingSource(String uri) {
        this.uri = uri;
    }

    @Override
    protected String getInitialUrl() {
        return uri;
    }

    @Override
    protected DelayedRequest createLoader(String url, ApiRequest.CompletionListener listener) {
        return ApiRequests.getFollowingList(url, listener);
    }
}
