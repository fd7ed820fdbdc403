/*
 * A read-only collection: its title, its creator's profile, and typed references, with item
 * counts, to its followers and videos.
 */
package net.brilano.funvideo.api.beans.v2;

public class Collection extends TypedData2 {
    private String title;
    private UserProfile2 creator;
    private TypedData2 followers;
    private TypedData2 videos;

    public String getTitle() {
        return title;
    }

    public UserProfile2 getCreator() {
        return creator;
    }

    public TypedData2 getFollowers() {
        return followers;
    }

    public TypedData2 getVideos() {
        return videos;
    }
}
