/*
 * Shows the camera preview through an OpenGL ES 2 renderer that redraws only when the camera
 * SurfaceTexture reports a new frame. Camera work runs on a HandlerThread: messages posted to
 * cameraHandler, which the renderer is also given, reach consumeMessage there. Code 1001 opens the
 * camera on a SurfaceTexture, 1002 picks a preview size and queues 1003, 1003 starts the preview,
 * and 1004 switches cameras. CameraManager's preview-size reports are sent to the main-thread
 * handler, which sets the aspect ratio so AutoFitGLSurfaceView can remeasure.
 */
package com.brilano.video.cameraFilter.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import com.brilano.video.cameraFilter.render.CameraManager;
import com.brilano.video.cameraFilter.render.CameraRenderer;
import com.brilano.video.cameraFilter.render.CameraSizes;
import com.brilano.video.cameraFilter.render.MessageConsumer;

/**
 * GLSurfaceView that shows the camera preview and drives the camera on a background thread.
 */
public class CameraSurfaceView extends AutoFitGLSurfaceView implements SurfaceTexture.OnFrameAvailableListener,
        MessageConsumer {

    private CameraRenderer renderer;
    private SurfaceTexture surfaceTexture;
    private HandlerThread handlerThread;
    private CameraHandler cameraHandler;
    private Camera.Size previewSize;

    // Applies preview sizes reported by the camera to the view's aspect ratio on the main thread.
    private Handler handler = new Handler() {
        // This handler is bound to the thread that built the view, so setAspectRatio and its
        // requestLayout run there whatever thread reports the size.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    setAspectRatio(msg.arg1, msg.arg2);
                    break;
            }
        }
    };

    /**
     * Forwards sizes as message 1001 on the view-thread handler rather than calling setAspectRatio
     * directly.
     */
    private CameraManager.PreviewCallback cameraListener = new CameraManager.PreviewCallback() {
        @Override
        public void onPreviewSizeChanged(int width, int height) {
            handler.obtainMessage(1001, width, height).sendToTarget();
        }
    };

    public CameraSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The GLSurfaceView requires the client version to be set before setRenderer.
        setEGLContextClientVersion(2);
        handlerThread = new HandlerThread("CameraHandlerThread");
        // The thread must be started before getLooper, or there is no looper for CameraHandler to
        // bind to.
        handlerThread.start();
        cameraHandler = new CameraHandler(handlerThread.getLooper(), this);
        renderer = new CameraRenderer(context.getApplicationContext(), cameraHandler);
        setRenderer(renderer);
        // GLSurfaceView accepts a render mode only after setRenderer. With WHEN_DIRTY, a frame is
        // drawn only when onFrameAvailable calls requestRender.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        CameraManager.getInstance().setPreviewCallback(cameraListener);
    }

    public CameraRenderer getRenderer() {
        return renderer;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Drops queued camera messages first, so a pending open or preview start cannot run
        // against a released camera.
        cameraHandler.removeCallbacksAndMessages(null);
        CameraManager.getInstance().releaseCamera();
        // GL resources must be freed on the GL thread, so this is queued before super.onPause
        // pauses that thread.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                getRenderer().setGlSupported(false);
                renderer.release();
            }
        });
        super.onPause();
    }

    /**
     * Clears pending messages, then quits the looper so the camera thread can end.
     */
    public void releaseHandler() {
        cameraHandler.removeCallbacksAndMessages(null);
        if (!handlerThread.isInterrupted()) {
            try {
                handlerThread.quit();
                handlerThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    @Override
    public void consumeMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                startPreview(msg);
                break;
            case 1002:
                chooseSize();
                break;
            case 1003:
                CameraManager.getInstance().startPreview();
                break;
            case 1004:
                switchCamera();
                break;
        }
    }

    /**
     * msg.obj must be the SurfaceTexture. Registering this view as its listener is what triggers
     * each redraw.
     */
    private void startPreview(Message msg) {
        surfaceTexture = (SurfaceTexture) msg.obj;
        surfaceTexture.setOnFrameAvailableListener(this);
        // Reopens with the current facing: facing value 1 selects the front camera.
        CameraManager.getInstance().setUseFrontCamera(CameraManager.getInstance().getCameraFacing() == 1);
        CameraManager.getInstance().openCamera(surfaceTexture, getContext().getApplicationContext(), 480);
    }

    /**
     * Does nothing, and never queues a preview start, while the camera has no parameters.
     */
    private void chooseSize() {
        if (CameraManager.getInstance().getParameters() != null) {
            previewSize = CameraSizes.chooseSize(getContext(), 0,
                    CameraManager.getInstance().getParameters().getSupportedPreviewSizes(), 480);
            CameraManager.getInstance().setPreviewSize(previewSize);
            if (previewSize != null) {
                // The renderer gets height first, so a 640x480 size arrives as (480, 640).
                renderer.setPreviewSize(previewSize.height, previewSize.width);
            }
            // Starting the preview as a separate message runs it on the camera thread after the
            // size has been applied.
            cameraHandler.sendEmptyMessage(1003);
        }
    }

    /**
     * Reuses the SurfaceTexture saved by message 1001, so it can only reopen a camera after
     * startPreview has run.
     */
    private void switchCamera() {
        CameraManager.getInstance().releaseCamera();
        int str = CameraManager.getInstance().getCameraFacing();
        // Flips the facing: front (1) becomes back, and anything else becomes front.
        CameraManager.getInstance().setUseFrontCamera(str != 1);
        CameraManager.getInstance().openCamera(surfaceTexture, getContext().getApplicationContext(), 480);
        chooseSize();
        CameraManager.getInstance().startPreview();
    }


    /**
     * Callable from any thread. The switch itself runs on the camera thread.
     */
    public void requestSwitchCamera() {
        cameraHandler.sendEmptyMessage(1004);
    }


    /**
     * Forwards messages handled on the camera thread to a MessageConsumer.
     */
    public static class CameraHandler extends Handler {
        /**
         * Called on the looper given to the constructor, which here is the camera thread.
         */
        private MessageConsumer target;

        public CameraHandler(Looper looper, MessageConsumer target) {
            super(looper);
            this.target = target;
        }

        @Override
        public void handleMessage(Message msg) {
            target.consumeMessage(msg);
        }
    }

    public void setRecorderCallback(RecorderCallback callback) {
        // The same callback goes to both CameraManager and the renderer, so both report record
        // state to it.
        CameraManager.getInstance().setRecorderCallback(callback);
        renderer.setCameraListener(callback);
    }

    /**
     * set if record is paused
     * @param pause true to pause recording
     */
    public void setRecorderPause(final boolean pause) {
        // Queued so the renderer's paused flag changes on the GL thread.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setPaused(pause);
            }
        });
    }

    public interface RecorderCallback {
        void onRecordStateChanged(boolean recording);
        void onRecordPaused(boolean pause);
        void onRecordResumed(boolean resumed);
    }
}
