package net.brilano.musicvideo.player;

import android.media.MediaPlayer;

import com.prirovik.zenutilis.log.ErrorLogger;

/**
 * Plays one audio file in a loop. It loads at once; onStart tells when it can play.
 */
public class AudioPlayer {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private PlayerListener listener;
    private boolean prepared;

    public AudioPlayer(String path) {
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void play() {
        if (prepared) {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }

    public void resume() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Pauses and goes back to the start, so the next resume plays from the beginning.
     */
    public void stop() {
        if (prepared) {
            pause();
            mediaPlayer.seekTo(0);
        }
    }

    public void release() {
        prepared = false;
        mediaPlayer.release();
    }
}
