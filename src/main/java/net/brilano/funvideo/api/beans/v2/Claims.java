/*
 * A write-only body with no getters: the setters fill the reporting profile and the video as typed
 * references, plus a category string and free comments.
 */
package net.brilano.funvideo.api.beans.v2;

/**
 * An abuse report on a video.
 */
public class Claims extends TypedData2 {
    private TypedData2 profile;
    private TypedData2 video;
    private String category;
    private String comments;

    public void setProfile(TypedData2 profile) {
        this.profile = profile;
    }

    public void setVideo(TypedData2 video) {
        this.video = video;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
