package net.brilano.funvideo.api.beans.v2;

/**
 * Asks for the relations of the given type; the flags choose the lists.
 */
public class FollowingSearchRequest {
    private String type;
    private boolean followings;
    private boolean followers;

    public FollowingSearchRequest(String type, boolean followings, boolean followers) {
        this.type = type;
        this.followings = followings;
        this.followers = followers;
    }
}
