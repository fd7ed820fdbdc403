package net.brilano.musicvideo.player;

/**
 * Playback callbacks; override the ones needed.
 */
public class PlayerListener {

    /**
     * The media is loaded and can play.
     */
    public void onStart() {
    }

    public void onPlaying(int state) {
    }

    public void onStopped() {
    }

    public void onCompleted() {
    }
}
