/*
 * Tracks whether the signed-in user follows each collection and keeps that state in step with the
 * server. A per-URI cache holds server answers, while two sets hold follows and unfollows sent but
 * not yet answered, and isFollowed prefers those sets over the cache. Unknown collections are
 * looked up in batches that wait a second on the main handler and ask about every collected URI in
 * one request. Each change to known state is announced through relationUpdatedEvent, and a
 * successful new session wipes all of it.
 */
package net.brilano.funvideo.collection;

import android.os.Handler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.brilano.funvideo.api.beans.v2.Collection;
import net.brilano.funvideo.api.beans.v2.CollectionRelationQuery;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.events.DefaultEvent;
import net.brilano.funvideo.events.subscribers.PostingSubscriber;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.session.event.LogoutEvent;
import net.brilano.funvideo.session.event.SessionResultEvent;
import net.brilano.funvideo.session.event.ValueEvent;
import net.brilano.funvideo.utils.ThreadHelper;

public class CollectionRelationManager {

    /**
     * Fired on any change to follow state: optimistic local changes, server replies and a
     * successful logout.
     */
    public final PostingSubscriber<CollectionRelationUpdateEvent> relationUpdatedEvent = PostingSubscriber.create(this, "CollectionRelationUpdateEvent");
    public final PostingSubscriber<CollectionFollowedEvent> followedEvent = PostingSubscriber.create(this, "CollectionFollowedEvent");
    public final PostingSubscriber<CollectionUnfollowedEvent> unfollowedEvent = PostingSubscriber.create(this, "CollectionUnFollowedEvent");

    /**
     * Server-confirmed state by collection URI; absent means not yet known.
     */
    private Map<String, Boolean> followStateCache = new HashMap<>();
    /**
     * URIs with a follow or unfollow sent but not answered; a URI is in at most one of these sets
     * because follow and unfollow each remove it from the other.
     */
    private Set<String> followedIds = new HashSet<>();
    private Set<String> unfollowedIds = new HashSet<>();

    public CollectionRelationManager() {
        // Registers so the onEventMainThread handlers below receive logout and session results.
        Bus.registerListener(this);
    }

    private final RelationQueryBatcher queryBatcher = new RelationQueryBatcher();

    public void follow(Collection collection) {
        if (!LoginHelper.isLoggedIn()) {
            return;
        }
        followedIds.add(collection.getUri());
        unfollowedIds.remove(collection.getUri());

        // The request is sent before the update is delivered, and subscribers see the new state at
        // once through followedIds.
        new FollowRequest(collection).send();
        relationUpdatedEvent.deliver(this, new CollectionRelationUpdateEvent());
    }

    public void unfollow(Collection collection) {
        if (!LoginHelper.isLoggedIn()) {
            return;
        }
        unfollowedIds.add(collection.getUri());
        followedIds.remove(collection.getUri());

        new UnfollowRequest(collection).send();
        relationUpdatedEvent.deliver(this, new CollectionRelationUpdateEvent());
    }

    public boolean isFollowed(Collection collection) {
        if (!LoginHelper.isLoggedIn()) {
            return false;
        }
        // A cached value is returned only when no local change is pending, so the pending sets
        // take precedence over the cache.
        Boolean cachedFollowState = followStateCache.get(collection.getUri());
        if (cachedFollowState != null && !unfollowedIds.contains(collection.getUri())
                && !followedIds.contains(collection.getUri())) {
            return cachedFollowState;
        }

        // Not known from the server yet: answer from pending local changes and ask the server
        boolean followed = false;
        if (unfollowedIds.contains(collection.getUri())) {
            followed = false;
        } else if (followedIds.contains(collection.getUri())) {
            followed = true;
        }
        // A query is queued even when a pending change answered the call; the batcher ignores URIs
        // already queued or in flight. Example: with A in followedIds and no cache entry, this
        // returns true and queues A.
        queueRelationQuery(collection);
        return followed;
    }

    public void onEventMainThread(LogoutEvent event) {
        // Only delivers an update; whenever LoginHelper reports no login, isFollowed returns
        // false, so subscribers redraw as not following.
        if (event.response.isSuccess()) {
            relationUpdatedEvent.deliver(this, new CollectionRelationUpdateEvent());
        }
    }

    public void onEventMainThread(SessionResultEvent event) {
        if (event.response.isSuccess()) {
            // Dropping all cached and pending state on a successful session result keeps answers
            // from one account out of the next.
            followStateCache.clear();
            followedIds.clear();
            unfollowedIds.clear();
        }
    }

    // Relation request batching
    private void queueRelationQuery(Collection collection) {
        queryBatcher.enqueue(collection);
    }

    /**
     * Collapses relation lookups into one request at a time. queuedIds gathers URIs for the next
     * request, queriedIds holds those in the request in flight, and pendingFlush is non-null from
     * scheduling until that request's reply, so at most one request is scheduled or running.
     */
    private class RelationQueryBatcher {
        private Runnable pendingFlush;
        private Set<String> queriedIds = new HashSet<>();
        private Set<String> queuedIds = new HashSet<>();

        public RelationQueryBatcher() {
        }

        public void enqueue(Collection collection) {
            if (isPending(collection)) {
                return;
            }
            queuedIds.add(collection.getUri());
            flush();
        }

        private void flush() {
            // While a request is scheduled or awaiting its reply, new URIs just accumulate in
            // queuedIds; the reply handler calls flush again to send them.
            if (pendingFlush != null || queuedIds.size() == 0) {
                return;
            }
            Handler handler = ThreadHelper.getMainHandler();
            pendingFlush = new Runnable() {
                @Override
                public void run() {
                    // Moves every waiting URI into the in-flight set; URIs enqueued after this
                    // wait for the next request.
                    queriedIds.addAll(queuedIds);
                    queuedIds.clear();

                    String[] uris = new String[queriedIds.size()];
                    uris = queriedIds.toArray(uris);

                    CollectionRelationQuery bean = new CollectionRelationQuery();
                    bean.setCollections(uris);
                    
                    ApiRequests.getCollectionRelations(
                            bean, SessionManager.getInstance().getSession().getProfile().getFollowedCollections().getUri(), new ApiRequest.CompletionListener() {

                                @Override
                                public void onComplete(ApiRequest request, ApiResponse response) {
                                    if (response.isValid()) {
                                        CollectionRelationQuery result = (CollectionRelationQuery) response.getBody();
                                        String[] followedCollections = result.getCollections();
                                        // The reply lists only followed URIs; each is cached as
                                        // true and dropped from the in-flight set, so what remains
                                        // was not followed. Example: asking about A and B with a
                                        // reply of [A] caches A as true and B as false.
                                        if (followedCollections != null) {
                                            for (int i = 0; i < followedCollections.length; i++) {
                                                followStateCache.put(followedCollections[i], true);
                                                queriedIds.remove(followedCollections[i]);
                                            }
                                        }

                                        for (String id : queriedIds) {
                                            followStateCache.put(id, false);
                                        }
                                        relationUpdatedEvent.deliver(CollectionRelationManager.this, new CollectionRelationUpdateEvent());
                                    }
                                    // On an invalid reply nothing is cached, and the in-flight
                                    // URIs are released so a later isFollowed can queue them
                                    // again.
                                    queriedIds.clear();
                                    pendingFlush = null;
                                    // Clears the guard before reflushing so URIs queued during the
                                    // request go out in the next one.
                                    flush();
                                }
                            }).execute();
                }
            };
            handler.postDelayed(pendingFlush, 1000);
        }

        private boolean isPending(Collection collection) {
            return queriedIds.contains(collection.getUri()) || queuedIds.contains(collection.getUri());
        }
    }

    /**
     * Sends the unfollow to the collection's followers URI; on reply the URI leaves the pending
     * set, and only a valid reply caches it as not followed. After a failed reply isFollowed falls
     * back to the earlier cached answer, or to a fresh query.
     */
    private class UnfollowRequest {

        private final Collection collection;

        public UnfollowRequest(Collection collection) {
            this.collection = collection;
        }

        public void send() {
            ApiRequests.unfollowCollection(
                    collection.getFollowers().getUri(), new ApiRequest.CompletionListener() {
                        @Override
                        public void onComplete(ApiRequest request, ApiResponse response) {
                            String collectionId = collection.getUri();
                            unfollowedIds.remove(collectionId);
                            if (response.isValid()) {
                                followStateCache.put(collectionId, false);
                            }
                            unfollowedEvent.deliver(this, new CollectionUnfollowedEvent(collection, response.isValid()));
                            relationUpdatedEvent.deliver(CollectionRelationManager.this, new CollectionRelationUpdateEvent());
                        }
                    }).execute();
        }
    }

    /**
     * Follow counterpart: a valid reply caches true, and the pending entry is removed either way.
     */
    private class FollowRequest {
        private final Collection collection;

        public FollowRequest(Collection collection) {
            this.collection = collection;
        }

        public void send() {
            ApiRequests.followCollection(
                    collection.getFollowers().getUri(), new ApiRequest.CompletionListener() {
                        @Override
                        public void onComplete(ApiRequest request, ApiResponse response) {
                            String collectionId = collection.getUri();
                            followedIds.remove(collectionId);
                            if (response.isValid()) {
                                followStateCache.put(collectionId, true);
                            }
                            followedEvent.deliver(this, new CollectionFollowedEvent(collection, response.isValid()));
                            relationUpdatedEvent.deliver(CollectionRelationManager.this, new CollectionRelationUpdateEvent());
                        }
                    }).execute();
        }
    }

    public static class CollectionFollowedEvent extends ValueEvent<Collection> {
        public final boolean succeeded;

        public CollectionFollowedEvent(Collection collection, boolean succeeded) {
            super(collection);
            this.succeeded = succeeded;
        }
    }

    public static class CollectionUnfollowedEvent extends ValueEvent<Collection> {
        public final boolean succeeded;

        public CollectionUnfollowedEvent(Collection collection, boolean succeeded) {
            super(collection);
            this.succeeded = succeeded;
        }
    }

    public static class CollectionRelationUpdateEvent extends DefaultEvent {

    }
}
