package com.brilano.video.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * MediaPlayer for one path, shown on videoView (null plays sound only). It reports to its
 * PlayerControl: onStarted(duration ms) when playback starts, onProgress(position ratio) while it
 * plays, onPaused(position ratio) on pause, onStopped() on stop, onCompleted(this) at the end of the
 * media, onOpenFailed() when the path can't be opened and onPlaybackError() on a playback error.
 */
public class PlayerError implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, SurfaceHolder.Callback {

    private static final int PROGRESS_INTERVAL_MS = 100;

    private final View topWidget;
    private final SurfaceView videoView;
    private final String path;
    private final PlayerControl playerControl;
    private final int videoHeight;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean paused;
    private boolean startWhenPrepared;
    private boolean looping;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                playerControl.onProgress(positionRatio());
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    /**
     * totalTime is the caller's hint only; the duration is read from the media.
     */
    public PlayerError(View topWidget, SurfaceView videoView, String path, int totalTime, PlayerControl playerControl) {
        this(topWidget, videoView, path, totalTime, playerControl, 0);
    }

    /**
     * A videoHeight above 0 sizes videoView to that height at the video's aspect ratio.
     */
    public PlayerError(View topWidget, SurfaceView videoView, String path, int totalTime, PlayerControl playerControl, int videoHeight) {
        this.topWidget = topWidget;
        this.videoView = videoView;
        this.path = path;
        this.playerControl = playerControl;
        this.videoHeight = videoHeight;
        if (videoView != null) {
            videoView.getHolder().addCallback(this);
        }
    }

    public String getPath() {
        return path;
    }

    public View getView() {
        return videoView;
    }

    /**
     * Opens the path again from the start, without playing.
     */
    public void prepare() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        prepared = false;
        paused = false;
        try {
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(path);
            // Without a surface yet, surfaceCreated attaches the display.
            Surface surface = videoView == null ? null : videoView.getHolder().getSurface();
            if (surface != null && surface.isValid()) {
                mediaPlayer.setDisplay(videoView.getHolder());
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            release();
            playerControl.onOpenFailed();
        }
    }

    /**
     * Plays from the current position once prepared; looping starts again at the end instead of
     * reporting it.
     */
    public void play(boolean looping) {
        this.looping = looping;
        if (mediaPlayer == null) {
            startWhenPrepared = true;
            prepare();
        } else if (prepared) {
            startPlayback();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            handler.removeCallbacks(progressTask);
            topWidget.setKeepScreenOn(false);
            playerControl.onPaused(positionRatio());
        }
    }

    public void resume() {
        if (paused && prepared) {
            startPlayback();
        }
    }

    /**
     * Stops and lets go of the MediaPlayer; a later play opens the path again.
     */
    public void stop() {
        startWhenPrepared = false;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
            release();
            playerControl.onStopped();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * ratio is a fraction of the duration, e.g. 0.25 of a 60 s video seeks to 15 s.
     */
    public void seekTo(double ratio) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) (ratio * mediaPlayer.getDuration()));
        }
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        startWhenPrepared = false;
        prepared = false;
        paused = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        topWidget.setKeepScreenOn(false);
    }

    /**
     * Releases the player and lets go of the video surface.
     */
    public void destroy() {
        release();
        if (videoView != null) {
            videoView.getHolder().removeCallback(this);
        }
    }

    private void startPlayback() {
        mediaPlayer.setLooping(looping);
        mediaPlayer.start();
        topWidget.setKeepScreenOn(true);
        // a paused player goes on where it was: only a start reports the duration again
        if (!paused) {
            playerControl.onStarted(mediaPlayer.getDuration());
        }
        paused = false;
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private float positionRatio() {
        int duration = mediaPlayer.getDuration();
        return duration > 0 ? (float) mediaPlayer.getCurrentPosition() / duration : 0f;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (videoView != null && videoHeight > 0 && mp.getVideoHeight() > 0) {
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.height = videoHeight;
            params.width = videoHeight * mp.getVideoWidth() / mp.getVideoHeight();
            videoView.setLayoutParams(params);
        }
        if (startWhenPrepared) {
            startWhenPrepared = false;
            startPlayback();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        paused = false;
        handler.removeCallbacks(progressTask);
        topWidget.setKeepScreenOn(false);
        playerControl.onCompleted(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressTask);
        playerControl.onPlaybackError();
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
