/*
 * Runs the camera preview through a swappable filter pipeline on the GL thread and passes each
 * frame, with its texture and transform, to the shared camera controller. onSurfaceCreated builds
 * the pipeline and an external SurfaceTexture and posts the texture to the camera handler as
 * message 1001. onSurfaceChanged stores the view size and posts 1002. Each onDrawFrame takes in
 * the newest camera image, applies any filter queued by setFilterType, draws it, then lets
 * renderFrame step glState to hand the EGL context over or stop recording. setPreviewSize and
 * onDrawFrame are both synchronized, so a scale change never lands in the middle of a frame.
 */
package com.brilano.video.cameraFilter.render;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.brilano.video.cameraFilter.filter.FilterFactory;
import com.brilano.video.cameraFilter.filter.FilterFactory.FilterType;
import com.brilano.video.cameraFilter.pipeline.FilterPipeline;
import com.brilano.video.cameraFilter.recorder.CameraController;
import com.brilano.video.cameraFilter.encoder.FrameCallback;
import com.brilano.video.cameraFilter.widget.CameraSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(18)
public class CameraRenderer implements GLSurfaceView.Renderer {
    private final Context context;
    private final CameraSurfaceView.CameraHandler cameraHandler;
    private int textureId = -1;
    private SurfaceTexture cameraTexture;
    private final float[] transformMatrix = new float[16];
    private FilterPipeline filterPipeline;
    private FrameCallback frameCallback;
    /**
     * 0 means no EGL context has been handed to the controller, 1 means it has been handed over,
     * and 2 means the controller was already recording when this surface was created, so its
     * shared context must be replaced.
     */
    private int glState;
    /**
     * Written by setFilterType from any thread and compared with currentFilter in onDrawFrame to
     * decide whether a new filter is built.
     */
    private FilterType pendingFilter;
    private FilterType currentFilter;
    private int viewWidth;
    private int viewHeight;
    private int previewWidth;
    private int previewHeight;
    private boolean glSupported;
    private CameraController cameraController;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private boolean paused = false;

    public CameraRenderer(Context context, CameraSurfaceView.CameraHandler cameraHandler) {
        this.context = context;
        this.cameraHandler = cameraHandler;
        this.currentFilter = this.pendingFilter = FilterType.Normal;
        CameraController.init(context);
        cameraController = CameraController.getInstance();
    }

    public void setFrameCallback(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    public void setGlSupported(boolean glSupported) {
        this.glSupported = glSupported;
    }

    public synchronized void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        // Keeps the preview's aspect at full view width. For example, a 1280x720 preview in a
        // 1080x1920 view gives 1080 / 1.778 = 607.5, so scaleY = 607.5 / 1920 ≈ 0.316. It relies
        // on the view size stored by onSurfaceChanged, and nothing changes until the pipeline
        // exists.
        float aspectRatio = previewWidth * 1.0f / previewHeight * 1.0f;
        float screenRatio = viewWidth / aspectRatio;
        float height1 = viewHeight;
        if (filterPipeline != null) {
            scaleX = 1.0f;
            scaleY = screenRatio / height1;
            filterPipeline.setScale(scaleX, scaleY);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        Matrix.setIdentityM(transformMatrix, 0);
        // A recording still running when the surface appears starts at state 2, so the first frame
        // swaps in this surface's EGL context.
        glSupported = cameraController.isRecording();
        if (glSupported) {
            glState = 2;
        } else {
            glState = 0;
            cameraController.setFilterType(currentFilter);
        }
        filterPipeline = new FilterPipeline(FilterFactory.createFilter(currentFilter, context));
        textureId = filterPipeline.createTexture();
        cameraTexture = new SurfaceTexture(textureId);
        cameraHandler.sendMessage(cameraHandler.obtainMessage(1001, cameraTexture));
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        viewWidth = width;
        viewHeight = height;

        if (gl10 != null) {
            gl10.glViewport(0, 0, width, height);
        }

        cameraHandler.sendMessage(cameraHandler.obtainMessage(1002));
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl10) {
        // Takes in the newest camera image before the transform matrix is read, so the matrix
        // matches the texture being drawn.
        cameraTexture.updateTexImage();
        // The filter is swapped here on the GL thread; setFilterType only records the request.
        if (pendingFilter != currentFilter) {
            filterPipeline.setFilter(FilterFactory.createFilter(pendingFilter, context));
            currentFilter = pendingFilter;
        }

        filterPipeline.getFilter().setInputSize(previewWidth, previewHeight);
        cameraTexture.getTransformMatrix(transformMatrix);

        filterPipeline.drawFrame(textureId, transformMatrix);

        renderFrame(textureId, transformMatrix, cameraTexture.getTimestamp());
    }

    private void renderFrame(int texture, float[] transformMatrix, long timestamp) {
        if (glSupported && frameCallback != null) {
            // Case 0 gives the callback this thread's EGL context and registers it with the
            // texture and scale. Case 2 only refreshes the shared context, texture and scale.
            switch (glState) {
                case 0:
                    frameCallback.setEglContext(EGL14.eglGetCurrentContext());
                    cameraController.setFrameCallback(frameCallback);
                    cameraController.setTextureId(texture);
                    cameraController.setScale(scaleX, scaleY);
                    glState = 1;
                    break;
                case 1:
                    break;
                case 2:
                    cameraController.updateSharedContext(EGL14.eglGetCurrentContext());
                    cameraController.setTextureId(texture);
                    cameraController.setScale(scaleX, scaleY);
                    glState = 1;
                    break;
                default:
                    throw new RuntimeException("unknown status " + glState);
            }
        } else {
            // Without recording support or a callback, any handed-over state stops a running
            // recording and returns to 0.
            switch (glState) {
                case 0:
                    break;
                case 1:
                case 2:
                    releaseCameraContext();
                    break;
                default:
                    throw new RuntimeException("unknown status " + glState);
            }
        }

        // The filter type reaches the controller on every draw, whatever the state. Pausing
        // replaces frameAvailable with skipFrame.
        cameraController.changeFilterType(currentFilter);
        if (!paused)
            cameraController.frameAvailable(transformMatrix, timestamp);
        else
            cameraController.skipFrame();
    }

    private void releaseCameraContext() {
        if (glState != 0 && cameraController.isRecording()) {
            cameraController.stopRecording();
            glState = 0;
        }
    }

    public void release() {
        // Recording stops before the texture and pipeline it draws from are released. Nulling each
        // field makes a second call skip them.
        releaseCameraContext();

        if (cameraTexture != null) {
            cameraTexture.release();
            cameraTexture = null;
        }

        if (filterPipeline != null) {
            filterPipeline.release(false);
            filterPipeline = null;
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }


    public void setFilterType(FilterType type) {
        this.pendingFilter = type;
    }

    public void setCameraListener(CameraSurfaceView.RecorderCallback callback) {
        cameraController.setRecorderCallback(callback);
    }
}
