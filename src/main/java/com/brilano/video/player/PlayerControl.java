package com.brilano.video.player;

/**
 * The callbacks a PlayerError reports to: onCompleted passes the player that reached the end.
 */
public interface PlayerControl {
    void onStopped();

    void onOpenFailed();

    void onPlaybackError();

    void onStarted(long durationMs);

    void onPaused(float ratio);

    void onProgress(float ratio);

    void onCompleted(PlayerError player);
}
