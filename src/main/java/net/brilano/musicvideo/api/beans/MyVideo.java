package net.brilano.musicvideo.api.beans;

import java.io.Serializable;

/**
 * A video file made or picked in the video maker, with its thumbnail image path.
 */
public class MyVideo implements Serializable {
    private String videoFilePath;
    private String thumbnail;

    public String getVideoFilePath() {
        return videoFilePath;
    }

    public void setVideoFilePath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
