package net.brilano.funvideo.api.beans.v2;

/**
 * An abuse report on a video.
 */
public class Claims extends TypedData2 {
    private TypedData2 profile;
    private TypedData2 video;
    private String category;
    private String comments;

    public TypedData2 getProfile() {
        return profile;
    }

    public void setProfile(TypedData2 profile) {
        this.profile = profile;
    }

    public TypedData2 getVideo() {
        return video;
    }

    public void setVideo(TypedData2 video) {
        this.video = video;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
