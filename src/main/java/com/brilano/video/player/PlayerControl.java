package com.brilano.video.player;

/**
 * Playback operations a player exposes; setListener registers a PlayerError receiver.
 */
public interface PlayerControl {
    void start();

    void pause();

    void release();

    void seekTo(long timestamp);

    void setVolume(float volume);

    void setSpeed(float speed);

    void setListener(PlayerError error);
}
