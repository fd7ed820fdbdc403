package com.brilano.video.cameraFilter.encoder;

import android.opengl.EGLContext;
import android.view.Surface;

import com.prirovik.videorecorder.gl.encoder.VideoEncoder;

import java.io.File;
import java.io.IOException;

/**
 * Where recorded camera frames go: an H.264 MP4 file of the given size and bit rate, encoded from a
 * Surface drawn in a GL context that shares the preview's (setEglContext).
 */
public class FrameCallback {

    private static final int FRAME_RATE = 30;

    private final File outputFile;
    private final int width;
    private final int height;
    private final int bitRate;
    private EGLContext eglContext;
    private VideoEncoder encoder;

    /**
     * Odd sizes are rounded down to even ones, as the encoder needs.
     */
    public FrameCallback(File outputFile, int width, int height, int bitRate) {
        this.outputFile = outputFile;
        this.width = width & ~1;
        this.height = height & ~1;
        this.bitRate = bitRate;
    }

    public void setEglContext(EGLContext eglContext) {
        this.eglContext = eglContext;
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Starts the encoder and returns the Surface to draw frames on.
     */
    public Surface start() throws IOException {
        encoder = new VideoEncoder(width, height, bitRate, outputFile, FRAME_RATE, 0);
        return encoder.getInputSurface();
    }

    /**
     * Call after each frame is posted to the surface.
     */
    public void onFrameWritten() {
        encoder.drainEncoder(false);
    }

    /**
     * Writes the last frames and closes the file.
     */
    public void finish() {
        if (encoder != null) {
            encoder.drainEncoder(true);
            encoder.release();
            encoder = null;
        }
    }
}
