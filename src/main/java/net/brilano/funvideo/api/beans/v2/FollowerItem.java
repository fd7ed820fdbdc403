/*
 * A follower entry that wraps the profile doing the following.
 */
package net.brilano.funvideo.api.beans.v2;

public class FollowerItem extends TypedData2 {
    private Follow2 follower;

    public Follow2 getFollower() {
        return follower;
    }
}
