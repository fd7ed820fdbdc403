/*
 * Holds one video's file path, a name that the adapter passes as the thumbnail image URI, and a
 * display title. Path and title are fixed at construction, while name and the MediaInfo can be
 * replaced later; mediaInfo stays null until set.
 */
package net.brilano.funvideo.external.video;

import com.brilano.video.medialib.MediaInfo;

public class ExternalVideoItem {
    private String path;

    private String name;

    private String title;

    private MediaInfo mediaInfo;


    public ExternalVideoItem(final String path, final String name, final String title) {
        this.path = path;
        this.name = name;
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(final MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }
}
