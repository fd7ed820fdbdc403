/*
 * A profile as the server returns it: three name fields, an avatar and a favorite count, plus
 * typed references to the lists that belong to the profile. Of these fields only name and avatar
 * can be set here.
 */
package net.brilano.funvideo.api.beans.v2;

/**
 * A user's profile with the URIs of its lists (videos, likes, follows, collections, conversations).
 */
public class UserProfile2 extends TypedData2 {
    /**
     * name, userName and displayName are separate JSON fields. Each is kept as it arrives, and
     * none is derived from another.
     */
    private String name;
    private String userName;
    private String displayName;
    private String avatar;
    private int favoriteCount;
    /**
     * Each TypedData2 from here on is a reference: its uri leads to the resource, and where the
     * resource is a list its totalCount holds the number of items, so a screen can show a count
     * without loading the list.
     */
    private TypedData2 videos;
    private TypedData2 favoriteVideos;
    private TypedData2 followers;
    private TypedData2 followings;
    private TypedData2 followedCollections;
    private TypedData2 ownedCollections;
    private TypedData2 relation;
    private TypedData2 videoSubscription;
    private TypedData2 conversations;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public TypedData2 getVideos() {
        return videos;
    }

    public TypedData2 getFavoriteVideos() {
        return favoriteVideos;
    }

    public TypedData2 getFollowers() {
        return followers;
    }

    public TypedData2 getFollowings() {
        return followings;
    }

    public TypedData2 getFollowedCollections() {
        return followedCollections;
    }

    public TypedData2 getOwnedCollections() {
        return ownedCollections;
    }

    public TypedData2 getRelation() {
        return relation;
    }

    public TypedData2 getVideoSubscription() {
        return videoSubscription;
    }

    public TypedData2 getConversations() {
        return conversations;
    }
}
