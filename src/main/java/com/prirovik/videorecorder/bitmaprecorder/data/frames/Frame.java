package com.prirovik.videorecorder.bitmaprecorder.data.frames;

/**
 * One extracted video frame: its image file and its time from the start of the extracted clips.
 */
public class Frame {

    private final String path;
    private final long timeMillis;

    public Frame(String path, long timeMillis) {
        this.path = path;
        this.timeMillis = timeMillis;
    }

    public String getPath() {
        return path;
    }

    public long getTimeMillis() {
        return timeMillis;
    }
}
