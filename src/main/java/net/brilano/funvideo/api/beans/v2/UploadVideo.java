/*
 * Of these fields only title can be read back. The others have setters only and are filled before
 * the metadata is sent.
 */
package net.brilano.funvideo.api.beans.v2;

import java.io.Serializable;

/**
 * Metadata sent with an uploaded video file.
 */
public class UploadVideo implements Serializable {
    private String title;
    private String[] tags;
    private int duration;
    /**
     * A typed reference to the soundtrack, such as TypedData2.cloneFrom gives, with the type and
     * URI only.
     */
    private TypedData2 audio;
    private String format;
    /**
     * An int, so this cannot hold a file size above Integer.MAX_VALUE bytes, about 2 GB.
     */
    private int fileSize;
    private String md5;
    /**
     * The video's width and height in pixels.
     */
    private FideoSize size;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAudio(TypedData2 audio) {
        this.audio = audio;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSize(FideoSize size) {
        this.size = size;
    }
}
