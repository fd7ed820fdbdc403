package net.brilano.funvideo.api.beans.v2;

/**
 * URIs of the profiles the user follows and of those following the user.
 */
public class Relations extends TypedData2 {
    private String[] followings;
    private String[] followers;

    public String[] getFollowings() {
        return followings;
    }
}
