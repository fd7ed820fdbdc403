/*
 * Caches the identifiers of the accounts the signed-in user follows and answers follow-state
 * queries from that cache. The list is filled by requesting the profile's relation URI. A
 * successful logout empties it, and a profile event that carries a relation triggers a new fetch.
 * follow and unfollow change the cache at once and undo the change only when the server returns an
 * invalid response. Each entry added posts a TokenValueEvent and each entry removed posts a
 * TokenEvent. The loading flag allows at most one relation request at a time.
 */
package net.brilano.funvideo.relationship;

import java.util.ArrayList;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.api.beans.v2.Relations;
import net.brilano.funvideo.api.beans.v2.TypedData2;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.events.subscribers.PostingSubscriber;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.session.event.LogoutEvent;
import net.brilano.funvideo.session.event.ProfileEvent;
import net.brilano.funvideo.session.event.TokenEvent;
import net.brilano.funvideo.session.event.TokenValueEvent;
import net.brilano.funvideo.session.event.VideoErrorEvent;
import net.brilano.funvideo.utils.CommonUtils;

public class FollowManager {

    /**
     * These are the values getFollowState returns; UNKNOWN means the cache has not been loaded
     * yet.
     */
    public static final int UNKNOWN    = -1;
    public static final int NOT_FOLLOW = 0;
    public static final int FOLLOW     = 1;

    /**
     * Stays null until the first valid fetch, which is what makes getFollowState answer UNKNOWN.
     * Logout only empties the list, so queries afterwards report NOT_FOLLOW rather than UNKNOWN.
     */
    private ArrayList<String> followingIds;
    /**
     * Set when a relation request starts and cleared in its callback, whether or not the response
     * is valid.
     */
    private boolean loading;

    /**
     * deliver is called with the response status wrapped in a VideoErrorEvent after each valid
     * relations response.
     */
    public final PostingSubscriber<VideoErrorEvent> followingLoadedEvents = PostingSubscriber.create(this, "followingLoadedEvent");

    public FollowManager() {
        Bus.registerListener(this);
    }

    /**
     * Every caller gets the same ContextFollowManager, so all of them share one cache and one
     * loading flag.
     */
    public static FollowManager getInstance() {
        return ContextFollowManager.obtain(FunVideoApplication.getApp());
    }

    public void onEventMainThread(LogoutEvent event) {
        if (event.response.isSuccess() && followingIds != null) {
            followingIds.clear();
        }
    }

    public void onEventMainThread(ProfileEvent event) {
        // Fetches only when the session profile already has a relation link, which fetchFollowings
        // needs.
        if (event.hasProfile() && SessionManager.getInstance().getSession() != null && SessionManager.getInstance().getSession().getProfile().getRelation() != null) {
            fetchFollowings();
        }
    }

    public void refresh() {
        if (!loading && LoginHelper.isLoggedIn()) {
            // With no relation link yet, it asks SessionManager for the profile instead. The
            // ProfileEvent handler above then fetches once a profile with a relation arrives.
            if (SessionManager.getInstance().getSession().getProfile().getRelation() == null) {
                SessionManager.getInstance().fetchProfile();
            } else {
                fetchFollowings();
            }
        }
    }

    private void fetchFollowings() {
        if (!loading) {
            TypedData2 relation = SessionManager.getInstance().getSession().getProfile().getRelation();
            if (relation != null) {
                // Set before the request starts, so refresh or ProfileEvent calls made while it is
                // in flight do nothing.
                loading = true;
                ApiRequests.getRelations(relation.getUri(),
                        new ApiRequest.CompletionListener() {
                            @Override
                            public void onComplete(ApiRequest request, ApiResponse response) {
                                loading = false;
                                if (response.isValid()) {
                                    Relations relations = (Relations) response.getBody();
                                    // The list is created on the first success and afterwards
                                    // refilled in place. It therefore holds only the latest
                                    // response's followings.
                                    if (followingIds == null) {
                                        followingIds = new ArrayList<>();
                                    }
                                    followingIds.clear();
                                    CommonUtils.addAllArray(followingIds, relations.getFollowings());
                                    followingLoadedEvents.deliver(this, new VideoErrorEvent(response.getStatus()));
                                }
                            }
                        }).execute();
            }
        }
    }

    /**
     * Example: before any fetch, getFollowState(x) returns -1 and starts a refresh. After a fetch
     * whose list contains x it returns 1, and for any id not in the list it returns 0.
     */
    public int getFollowState(String followingId) {
        int state;
        if (followingIds == null) {
            refresh();
            state = UNKNOWN;
        } else {
            state = followingIds.contains(followingId) ? FOLLOW : NOT_FOLLOW;
        }
        return state;
    }

    public void unfollow(final TypedData2 following) {
        final String followingUri = following.getUri();
        ApiRequests.deleteFollowing(followingUri,
                new ApiRequest.CompletionListener() {
                    @Override
                    public void onComplete(ApiRequest request, ApiResponse response) {
                        if (!response.isValid()) {
                            addFollowingLocal(followingUri);
                        }
                    }
                }).execute();

        // The local removal runs right after the request is started, so callers see the change at
        // once. An invalid response puts the URI back through addFollowingLocal.
        removeFollowingLocal(followingUri);
    }

    public void follow(final TypedData2 following) {
        ApiRequests.postFollowing(following,
                new ApiRequest.CompletionListener() {
                    @Override
                    public void onComplete(ApiRequest request, ApiResponse response) {
                        if (!response.isValid()) {
                            removeFollowingLocal(following.getUri());
                        }
                    }
                }).execute();

        // Optimistic add, the mirror of unfollow: an invalid response removes the URI again.
        addFollowingLocal(following.getUri());
    }

    /**
     * Does nothing while the cache is null, so follow before the first fetch changes nothing
     * locally. A URI already present is not added twice and posts no event.
     */
    private void addFollowingLocal(String followingUri) {
        if (followingIds != null) {
            if (!followingIds.contains(followingUri)) {
                followingIds.add(followingUri);
                new TokenValueEvent(followingUri).post();
            }
        }
    }

    private void removeFollowingLocal(String followingUri) {
        if (followingIds != null) {
            // The event is posted only when the URI was actually in the list.
            if (followingIds.remove(followingUri)) {
                new TokenEvent(followingUri).post();
            }
        }
    }
}
