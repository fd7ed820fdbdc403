package com.prirovik.videorecorder.gl;

/**
 * Told when a recording starts drawing frames and when it has stopped; finished is true when the
 * output file was written.
 */
public interface FrameListener {

    void onStart();

    void onStop(boolean finished);
}
