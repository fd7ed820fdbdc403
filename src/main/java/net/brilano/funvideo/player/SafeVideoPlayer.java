/*
 * Wraps a PlayerError-based player so that RuntimeExceptions from pause, play and release go to
 * ErrorReporter.handleException and do not reach the caller. Both constructors only forward their
 * arguments. Before playback starts, play also touches the video's file through StoragePaths.
 */
package net.brilano.funvideo.player;

import android.view.SurfaceView;
import android.view.View;

import com.brilano.video.player.PlayerControl;
import com.brilano.video.player.PlayerError;

import net.brilano.funvideo.ErrorReporter;
import net.brilano.funvideo.storage.StoragePaths;

public class SafeVideoPlayer extends PlayerError {

    public SafeVideoPlayer(final View topWidget, final SurfaceView videoView, final String path, final int totalTime, final PlayerControl playerControl) {
        super(topWidget, videoView, path, totalTime, playerControl);
    }

    public SafeVideoPlayer(final View topWidget, final SurfaceView videoView, final String path, final int totalTime, final PlayerControl playerControl, final int startTime) {
        super(topWidget, videoView, path, totalTime, playerControl, startTime);
    }

    @Override
    public void pause() {
        try {
            super.pause();
        } catch (RuntimeException ex) {
            ErrorReporter.handleException(ex);
        }
    }

    @Override
    public void play(final boolean reverse) {
        try {
            // The touch comes first and sits in the same try, so if it throws, super.play is
            // skipped and playback does not start.
            StoragePaths.touchFile(getPath());
            super.play(reverse);
        } catch (RuntimeException ex) {
            ErrorReporter.handleException(ex);
        }
    }

    @Override
    public void release() {
        try {
            super.release();
        } catch (RuntimeException ex) {
            ErrorReporter.handleException(ex);
        }
    }
}
