/*
 * Plays the selected range of a video in a PlayerView, together with a second MediaPlayer when a
 * song path is given. init wires the view's prepared and completion callbacks. start or resume
 * called before the video is prepared only records that playing was asked for, and the prepared
 * callback then replays the range. While playing, a runnable on the main handler polls the video
 * position every 50 ms and stops both players at the range end. The prepared flag, the started
 * flag and both players are shared by all methods and callbacks.
 */
package net.brilano.musicvideo.funimate.trim.helpers;

import android.media.MediaPlayer;

import com.prirovik.zenutilis.log.ErrorLogger;

import net.brilano.musicvideo.player.PlayerListener;
import net.brilano.musicvideo.player.PlayerView;
import net.brilano.musicvideo.utils.ThreadUtils;

/**
 * Plays the selected range of a video, with a picked song in place of the video's own sound when
 * one is set. Reaching the end of the range pauses and reports completion.
 */
public class TrimPreviewController {

    private PlayerView playerView;
    private MediaPlayer audioPlayer;
    private MediaPlayer videoPlayer;
    private PlayerListener listener = new PlayerListener();
    private int startMillis;
    /**
     * Integer.MAX_VALUE means no end has been set, so the range check never fires and only the
     * view's completion stops playback.
     */
    private int endMillis = Integer.MAX_VALUE;
    /**
     * Cleared by setVideoPath and set by the view's prepared callback; replay and resume do
     * nothing to the players until it is true.
     */
    private boolean prepared;
    /**
     * Remembers a request to play made before preparation, so onPrepared can begin playback then;
     * pause clears it.
     */
    private boolean started;

    /**
     * Polls rather than waits for an event. With endMillis 12000, a check at 11980 ms posts itself
     * again, and one at 12030 ms pauses and reports, so the stop can come up to about 50 ms late.
     */
    private final Runnable rangeCheck = new Runnable() {
        @Override
        public void run() {
            if (playerView.getCurrentPosition() >= endMillis) {
                pausePlayers();
                listener.onCompleted();
            } else {
                ThreadUtils.getMainHandler().postDelayed(this, 50);
            }
        }
    };

    public void init(PlayerView view, String videoPath) {
        playerView = view;
        playerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The view's MediaPlayer is only reachable from this callback, so applyVolume can
                // change the video's volume only once the video is prepared.
                videoPlayer = mp;
                prepared = true;
                applyVolume();
                if (started) {
                    replay();
                }
            }
        });
        playerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                pausePlayers();
                listener.onCompleted();
            }
        });
        setVideoPath(videoPath);
    }

    public void setVideoPath(String path) {
        // A new source must prepare again, so play calls wait for the next prepared callback.
        prepared = false;
        playerView.setVideoPath(path);
    }

    public void setAudioPath(String path) {
        // Any earlier song player is released first, so at most one audio player exists.
        releaseAudio();
        try {
            audioPlayer = new MediaPlayer();
            audioPlayer.setDataSource(path);
            audioPlayer.prepare();
        } catch (Exception e) {
            ErrorLogger.logException(e);
            // On failure the half-built player is dropped and left null, so applyVolume restores
            // the video's own sound.
            releaseAudio();
        }
        applyVolume();
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setStartPosition(double seconds) {
        // The seconds are truncated to milliseconds, so 2.5678 becomes 2567.
        startMillis = (int) (seconds * 1000);
    }

    public void setEndPosition(double seconds) {
        endMillis = (int) (seconds * 1000);
    }

    public void start() {
        started = true;
        if (prepared) {
            replay();
        }
    }

    /**
     * Plays the range again from its start.
     */
    public void replay() {
        if (!prepared) {
            return;
        }
        playerView.seekTo(startMillis);
        if (audioPlayer != null) {
            // The song always restarts from its beginning, whatever startMillis the video uses.
            audioPlayer.seekTo(0);
        }
        resume();
    }

    public void resume() {
        if (!prepared) {
            started = true;
            return;
        }
        playerView.start();
        if (audioPlayer != null) {
            audioPlayer.start();
        }
        listener.onPlaying(1);
        // Removing the runnable before posting it keeps a single range check running when resume
        // is called twice.
        ThreadUtils.getMainHandler().removeCallbacks(rangeCheck);
        ThreadUtils.getMainHandler().post(rangeCheck);
    }

    public void pause() {
        // Clearing started stops a later onPrepared from restarting playback.
        started = false;
        pausePlayers();
        listener.onStopped();
    }

    public void release() {
        pause();
        playerView.stopPlayback();
        releaseAudio();
    }

    private void pausePlayers() {
        ThreadUtils.getMainHandler().removeCallbacks(rangeCheck);
        // The view is paused only once it is prepared.
        if (prepared) {
            playerView.pause();
        }
        // The isPlaying check keeps pause from being called on a song player that is not running.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
    }

    // The video's own sound is muted while a song plays.
    private void applyVolume() {
        if (videoPlayer != null) {
            float volume = audioPlayer != null ? 0.0F : 1.0F;
            videoPlayer.setVolume(volume, volume);
        }
    }

    private void releaseAudio() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }
}
