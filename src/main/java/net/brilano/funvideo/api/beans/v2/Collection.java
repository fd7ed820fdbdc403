package net.brilano.funvideo.api.beans.v2;

public class Collection extends TypedData2 {
    private String title;
    private UserProfile2 creator;
    private TypedData2 followers;
    private TypedData2 videos;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public UserProfile2 getCreator() {
        return creator;
    }

    public void setCreator(UserProfile2 creator) {
        this.creator = creator;
    }

    public TypedData2 getFollowers() {
        return followers;
    }

    public void setFollowers(TypedData2 followers) {
        this.followers = followers;
    }

    public TypedData2 getVideos() {
        return videos;
    }

    public void setVideos(TypedData2 videos) {
        this.videos = videos;
    }
}
