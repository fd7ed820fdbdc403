/*
 * A video entity: title, preview, pixel size, a file reference with its MD5, the soundtrack, the
 * uploader's profile, the recording time, a reference to its comments, and counts of comments and
 * favorites. FakeVideo2 and PopularizeVideo2 extend it, so that items which are not videos can sit
 * in the same lists.
 */
package net.brilano.funvideo.api.beans.v2;

public class Video2 extends TypedData2 {
    private String title;
    private String preview;
    private FideoSize size;
    private VideoFile videoFile;
    private Audio2 audio;
    private UserProfile2 profile;
    private String recordedAt;
    private TypedData2 comments;
    /**
     * Of the JSON fields, only the two counts have setters, so a screen can change them after the
     * video is loaded.
     */
    private int commentCount;
    private int favoriteCount;

    public String getTitle() {
        return title;
    }

    public String getPreview() {
        return preview;
    }

    public FideoSize getSize() {
        return size;
    }

    public VideoFile getVideoFile() {
        return videoFile;
    }

    public Audio2 getAudio() {
        return audio;
    }

    public UserProfile2 getProfile() {
        return profile;
    }

    public String getRecordedAt() {
        return recordedAt;
    }

    public TypedData2 getComments() {
        return comments;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    /**
     * Selection mark of list screens; it is not part of the JSON.
     */
    private transient boolean checked;

    /**
     * The field is transient, so a video sent through Java serialization comes back with checked
     * false.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The video file resource, with the Base64 MD5 of its bytes.
     */
    public static class VideoFile extends TypedData2 {
        private String md5;

        public String getMd5() {
            return md5;
        }
    }
}
