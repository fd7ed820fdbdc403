package net.brilano.musicvideo.preview.view;

import net.brilano.musicvideo.api.beans.MyVideo;

public interface MergeCallback {

    void onMergeCancel();

    /**
     * Called on the main thread with the video that has the music, or the same video when no
     * music was picked.
     */
    void onMergeFinished(boolean success, MyVideo video);
}
