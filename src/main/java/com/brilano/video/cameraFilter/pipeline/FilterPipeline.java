package com.brilano.video.cameraFilter.pipeline;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.brilano.video.cameraFilter.filter.CameraFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the camera texture with the current filter onto the current surface, scaled by setScale.
 * The sensor's landscape frames are turned a quarter for portrait. Runs on one GL thread.
 */
public class FilterPipeline {

    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE_ROTATED_90 = {1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f};

    private final FloatBuffer vertices = asBuffer(VERTICES);
    private final FloatBuffer texCoords = asBuffer(TEXTURE_ROTATED_90);
    private CameraFilter filter;
    private float scaleX = 1f;
    private float scaleY = 1f;

    public FilterPipeline(CameraFilter filter) {
        this.filter = filter;
    }

    /**
     * A new external (camera) texture name.
     */
    public int createTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Replaces the filter, releasing the old one's GL objects.
     */
    public void setFilter(CameraFilter filter) {
        this.filter.release();
        this.filter = filter;
    }

    public CameraFilter getFilter() {
        return filter;
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        filter.draw(textureId, texMatrix, vertices, texCoords, scaleX, scaleY);
    }

    /**
     * Frees the filter's GL objects; with doEglCleanup false the context is known to be gone
     * already and only the references are dropped.
     */
    public void release(boolean doEglCleanup) {
        if (doEglCleanup) {
            filter.release();
        }
        filter = null;
    }

    private static FloatBuffer asBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
