/*
 * Holds a set of favorite audio IDs that is filled from paged list responses and emptied on a
 * successful logout. Every completion is reported through favoriteAudioUpdateEvent. The
 * constructor registers the object on the Bus so that logout and session events reach it.
 */
package net.brilano.funvideo.blocking;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.response.PageListResponseBase2;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.events.Event;
import net.brilano.funvideo.events.subscribers.PostingSubscriber;
import net.brilano.funvideo.session.event.LogoutEvent;
import net.brilano.funvideo.session.event.SessionResultEvent;
import net.brilano.funvideo.session.event.StatusEvent;

public class ListCache implements ApiRequest.CompletionListener {
    public final PostingSubscriber<StatusEvent> favoriteAudioUpdateEvent = PostingSubscriber.create(this, "FavoriteAudioUpdateEvent");
    public final PostingSubscriber<Event> favorAudioEvent = PostingSubscriber.create(this, "FavorAudioEvent");
    public final PostingSubscriber<Event> unfavorAudioEvent = PostingSubscriber.create(this, "UnfavorAudioEvent");

    private DelayedRequest request;
    private Set<String> favoriteIds = new HashSet<>();
    private String nextPage;

    public ListCache() {
        Bus.registerListener(this);
    }

    public void onEvent(SessionResultEvent event) {
    }

    public void onEvent(LogoutEvent event) {

        if (event.response.isSuccess()) {
            favoriteIds.clear();
        }
    }

    @Override
    public void onComplete(ApiRequest completedRequest, ApiResponse response) {
        // Items are merged only when the completion belongs to the tracked request and is valid; a
        // non-empty next page calls loadNextPage, which has an empty body here and can be
        // overridden by a subclass.
        if (completedRequest == request && response.isValid()) {
            PageListResponseBase2 body = (PageListResponseBase2) response.getBody();
            favoriteIds.addAll(body.getItems());
            nextPage = body.getNextPage();

            if (!TextUtils.isEmpty(nextPage)) {
                loadNextPage();
            }
        }

        // Sent for every completion with the response's status, including completions from other
        // requests and invalid ones.
        favoriteAudioUpdateEvent.deliver(this, new StatusEvent(response.getStatus()));
    }

    protected void loadNextPage() {

    }
}
