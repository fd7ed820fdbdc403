/*
 * Tracks which video URIs the signed-in user has favored. favor and unfavor update a local set at
 * once and then send the matching API request. After each successful session result the set is
 * refilled page by page from the server. Bus events drive its lifecycle: a session result resets
 * and refetches, a logout cancels any fetch in flight and empties the set, and a deleted video
 * drops its URI. Listeners learn of changes through the three posting subscribers.
 */
package net.brilano.funvideo.blocking;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.ArrayResponse;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.events.subscribers.PostingSubscriber;
import net.brilano.funvideo.session.event.EmptyEvent;
import net.brilano.funvideo.session.event.LogoutEvent;
import net.brilano.funvideo.session.event.SessionResultEvent;
import net.brilano.funvideo.session.event.VideoDeletedEvent;
import net.brilano.funvideo.session.event.VideoSavedEvent;
import net.brilano.funvideo.session.event.VideoSelectedEvent;
import net.brilano.funvideo.utils.CommonUtils;

public class ItemCache implements ApiRequest.CompletionListener {
    /**
     * Fired after a page is loaded, after a logout clears the set, or after a deletion; it carries
     * no data, so listeners ask isFavorite again.
     */
    public final PostingSubscriber<EmptyEvent> favoriteVideoUpdateEvent = PostingSubscriber.create(this, "FavoriteVideoUpdateEvent");
    public final PostingSubscriber<VideoSelectedEvent> favorVideoEvent = PostingSubscriber.create(this, "FavorVideoEvent");
    public final PostingSubscriber<VideoSavedEvent> unFavorVideoEvent = PostingSubscriber.create(this, "UnFavorVideoEvent");

    private int retryCount = 0;

    /**
     * The fetch in flight. onComplete ignores completions from any other request, so a cancelled
     * fetch or one replaced by a newer fetchFavorites call has no effect.
     */
    private DelayedRequest request;
    private Set<String> favoriteUris = new HashSet<>();
    private String nextPage;

    public ItemCache() {
        Bus.registerListener(this);
    }

    /**
     * The local set changes and listeners are told before the server answers; the request's result
     * is not looked at, so the set keeps the change whatever the server replies.
     */
    public void favor(Video2 video) {
        favoriteUris.add(video.getUri());
        favorVideoEvent.deliver(this, new VideoSelectedEvent(video));
        sendFavorRequest(video);
    }

    public void unfavor(Video2 video) {
        favoriteUris.remove(video.getUri());
        unFavorVideoEvent.deliver(this, new VideoSavedEvent(video));
        sendUnfavorRequest(video);
    }

    public boolean isFavorite(String uri) {
        return favoriteUris.contains(uri);
    }

    private void sendFavorRequest(Video2 video) {
        ApiRequests.postFavoriteVideo(video, new ApiRequest.CompletionListener() {
            @Override
            public void onComplete(ApiRequest completedRequest, ApiResponse response) {
            }
        }).execute();
    }

    private void sendUnfavorRequest(Video2 video) {
        ApiRequests.deleteFavoriteVideo(video, new ApiRequest.CompletionListener() {
            @Override
            public void onComplete(ApiRequest completedRequest, ApiResponse response) {
            }
        }).execute();
    }

    /**
     * Starts over from the profile's first page: clearing nextPage makes fetchFavorites use the
     * profile's favorite-videos URI.
     */
    private void reset() {
        favoriteUris.clear();
        retryCount = 0;
        nextPage = null;
        fetchFavorites();
    }

    protected void fetchFavorites() {
        // With no session, no profile or no favorite-videos link there is nothing to fetch, so the
        // call returns quietly and leaves request as it was.
        if (SessionManager.getInstance().getSession() == null || SessionManager.getInstance().getSession().getProfile() == null
                || SessionManager.getInstance().getSession().getProfile().getFavoriteVideos()== null) {
            return;
        }
        String page = nextPage == null ? SessionManager.getInstance().getSession().getProfile().getFavoriteVideos().getUri() : nextPage;
        request = ApiRequests.getFavoriteVideoUris(page, this);
        request.execute();
    }

    public void onEvent(SessionResultEvent event) {
        if (event.response.isSuccess()) {
            reset();
        }
    }

    public void onEvent(LogoutEvent event) {
        if (event.response.isSuccess()) {
            if (request != null) {
                request.cancel();
                request = null;
            }

            favoriteUris.clear();
            favoriteVideoUpdateEvent.deliver(this, new EmptyEvent());
        }
    }

    public void onEvent(VideoDeletedEvent event) {
        if (event.response.isSuccess()) {
            // Listeners are notified whether or not the URI was in the set.
            if (!removeUri(event.value.getUri())) {
                favoriteVideoUpdateEvent.deliver(this, new EmptyEvent());
                return;
            }

            favoriteVideoUpdateEvent.deliver(this, new EmptyEvent());
        }
    }

    private boolean removeUri(String uri) {
        return favoriteUris.remove(uri);
    }

    @Override
    public void onComplete(ApiRequest completedRequest, ApiResponse response) {
        // Each page's URIs are added to the set, and the next page is fetched right away if the
        // response names one, so the set grows until nextPage is empty; listeners hear after every
        // page.
        if (completedRequest == request) {
            request = null;

            if (response.isValid()) {
                ArrayResponse<String> body = (ArrayResponse<String>) response.getBody();
                CommonUtils.addAllArray(favoriteUris, body.getItems());
                nextPage = body.getNextPage();

                if (!TextUtils.isEmpty(nextPage)) {
                    fetchFavorites();
                }
                favoriteVideoUpdateEvent.deliver(this, new EmptyEvent());
            }
            else if (response.isNetworkError())
            {
                // Retries only after a network failure. The post-increment allows two retries,
                // at counts 0 and 1. Only reset() sets the count back to zero.
                if (retryCount++ < 2)
                {
                    fetchFavorites();
                }
            }
        }
    }
}
