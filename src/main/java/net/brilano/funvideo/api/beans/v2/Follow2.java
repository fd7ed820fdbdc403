package net.brilano.funvideo.api.beans.v2;

/**
 * The profile on one side of a follow.
 */
public class Follow2 extends TypedData2 {
    private String name;
    private String avatar;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
