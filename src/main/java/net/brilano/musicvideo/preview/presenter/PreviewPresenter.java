/*
 * Merges a video file with an audio file through MediaApi on a background thread, then reports on
 * the main thread through MergeCallback.
 */
package net.brilano.musicvideo.preview.presenter;

import com.brilano.video.medialib.MediaApi;

import java.io.File;

import net.brilano.musicvideo.api.beans.Audio;
import net.brilano.musicvideo.api.beans.MyVideo;
import net.brilano.musicvideo.preview.view.MergeCallback;
import net.brilano.musicvideo.utils.ThreadUtils;

/**
 * Puts the picked music under a recorded video, cut to the video's length.
 */
public class PreviewPresenter {

    private final MergeCallback callback;

    public PreviewPresenter(MergeCallback callback) {
        this.callback = callback;
    }

    public void mergeAudio(final Audio audio, final MyVideo video) {
        // With no audio there is nothing to merge, so success is reported at once with the input
        // video, on the calling thread rather than through the main-thread hop.
        if (audio == null) {
            callback.onMergeFinished(true, video);
            return;
        }
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                File input = new File(video.getVideoFilePath());
                // The output sits beside the input with a "music_" prefix, so /x/a.mp4 becomes
                // /x/music_a.mp4.
                final File output = new File(input.getParentFile(), "music_" + input.getName());
                new MediaApi().merge(input.getAbsolutePath(), audio.getDownloadPath(), output.getAbsolutePath());
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        MyVideo merged = new MyVideo();
                        merged.setVideoFilePath(output.getAbsolutePath());
                        // Success is judged only by the output being non-empty, and length() is 0
                        // for a file that does not exist. The new MyVideo has only its path set.
                        callback.onMergeFinished(output.length() > 0, merged);
                    }
                });
            }
        });
    }
}
