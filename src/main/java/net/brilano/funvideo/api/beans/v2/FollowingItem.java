/*
 * A following entry that wraps the profile being followed.
 */
package net.brilano.funvideo.api.beans.v2;

public class FollowingItem extends TypedData2 {
    private Follow2 following;

    public Follow2 getFollowing() {
        return following;
    }
}
