/*
 * Keeps one process-wide list of popularize entries, replaced as a whole by each successful fetch.
 * fetchPopularizes keeps the pending request in a field that onComplete clears, so at most one
 * fetch runs at a time, and getPopularizesByType filters whatever list was last stored. A failed
 * response leaves the previous list in place and posts no event.
 */
package net.brilano.funvideo.store;

import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.Popularize;
import net.brilano.funvideo.api.beans.v2.Popularizes;
import net.brilano.funvideo.events.DefaultEvent;

/**
 * The popularize entries (promoted items of the feeds and the message list) from the server.
 * PopularizeEvents is posted when a fetch brings them.
 */
public class PopularizeManager implements ApiRequest.CompletionListener {
    private static PopularizeManager instance;

    private List<Popularize> popularizes = new ArrayList<>();
    private DelayedRequest request;

    public static synchronized PopularizeManager getInstance() {
        if (instance == null) {
            instance = new PopularizeManager();
        }
        return instance;
    }

    /**
     * Does nothing while a fetch is pending.
     */
    public void fetchPopularizes() {
        if (request == null) {
            request = ApiRequests.getPopularizes(null, this);
            request.execute();
        }
    }

    public List<Popularize> getPopularizesByType(String type) {
        List<Popularize> result = new ArrayList<>();
        for (Popularize item : popularizes) {
            // type must not be null here; items whose own type is null never match.
            if (type.equals(item.getType())) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public void onComplete(ApiRequest completedRequest, ApiResponse response) {
        // Cleared before the validity check so a failed fetch does not block the next
        // fetchPopularizes call.
        request = null;
        if (response.isValid()) {
            // Copied into a new list so later changes to the response body's list do not reach the
            // stored one.
            popularizes = new ArrayList<>(((Popularizes) response.getBody()).getItems());
            new PopularizeEvents().post();
        }
    }

    public static class PopularizeEvents extends DefaultEvent {
    }
}
