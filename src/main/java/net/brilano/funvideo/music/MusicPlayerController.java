/*
 * Tracks one audio playback: the audio that is playing, the audio waiting on a download, the
 * DownloadTask and a SafeVideoPlayer. stop and reset both cancel the download first, clearing the
 * pending audio and the task, and then release the player and clear the current audio. The private
 * player callback does the same clearing when playback stops and then notifies the
 * PlaybackListener given to the constructor.
 */
package net.brilano.funvideo.music;

import com.brilano.video.player.PlayerControl;
import com.brilano.video.player.PlayerError;

import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.player.SafeVideoPlayer;
import net.brilano.funvideo.storage.DownloadTask;

public class MusicPlayerController {
    private Audio2 currentAudio;
    private Audio2 pendingAudio;

    private DownloadTask downloadTask;
    private SafeVideoPlayer downloader;

    public interface PlaybackListener {
        void onPlaybackEnded();
    }

    private PlaybackListener listener;

    public MusicPlayerController(final PlaybackListener listener) {
        this.listener = listener;
    }

    public void stop() {
        reset();
    }

    /**
     * Each step nulls its field after acting, so a second reset finds nothing left to cancel or
     * release.
     */
    public void reset() {
        cancelDownload();
        clearCurrentAudio();
    }

    private void clearCurrentAudio() {
        currentAudio = null;
        if (downloader != null) {
            downloader.release();
            downloader = null;
        }
    }

    private void cancelDownload() {
        pendingAudio = null;
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
    }

    /**
     * Every method except onStopped is a no-op.
     */
    private PlayerControl playerListener = new PlayerControl() {

        @Override
        public void onPaused(float ratio) {

        }

        @Override
        public void onStarted(long durationMs) {

        }

        @Override
        public void onCompleted(PlayerError player) {

        }

        @Override
        public void onProgress(float ratio) {

        }

        @Override
        public void onPlaybackError() {

        }

        @Override
        public void onStopped() {
            currentAudio = null;
            clearCurrentAudio();

            // The listener is notified only after the player has been released and both references
            // are cleared; it must be non-null, since it is called without a check.
            listener.onPlaybackEnded();
        }

        @Override
        public void onOpenFailed() {

        }
    };
}
