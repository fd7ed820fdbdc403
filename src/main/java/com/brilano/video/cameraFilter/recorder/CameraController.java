/*
 * Redraws the preview's camera texture, filtered, into a video encoder's input surface on a
 * dedicated HandlerThread, as a process-wide singleton. Methods called from the preview side post
 * Runnables to that thread, and only those Runnables touch pipeline and the EGL handles. Since the
 * Handler runs posts in order, setFrameCallback's setup runs before any frame draw, and
 * stopRecording's teardown runs after every draw posted before it. Volatile fields carry values
 * from setters to the posting side, and each posted draw copies them when it is posted.
 */
package com.brilano.video.cameraFilter.recorder;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.brilano.video.cameraFilter.encoder.FrameCallback;
import com.brilano.video.cameraFilter.filter.FilterFactory;
import com.brilano.video.cameraFilter.filter.FilterFactory.FilterType;
import com.brilano.video.cameraFilter.pipeline.FilterPipeline;
import com.brilano.video.cameraFilter.widget.CameraSurfaceView;

/**
 * Records the preview's camera texture, filtered, through a FrameCallback on an encoder thread.
 * Recording starts when setFrameCallback is called and ends with stopRecording. The recorder
 * callback hears onRecordStateChanged(true/false) when the encoder started or failed,
 * onRecordPaused(true) and onRecordResumed(true) when frames stop and start again, and
 * onRecordResumed(false) once a stopped recording's file is written.
 */
public class CameraController {

    /**
     * Null until init is called.
     */
    private static CameraController instance;

    private final Context context;
    /**
     * Set by setFrameCallback and cleared by stopRecording, or on the encoder thread when setup
     * fails, so no further frames are posted.
     */
    private volatile boolean recording;
    private volatile int textureId;
    private volatile float scaleX = 1f;
    private volatile float scaleY = 1f;
    /**
     * Read by setUpEgl, so a context rebuild keeps the current filter.
     */
    private volatile FilterType filterType = FilterType.Normal;
    private volatile CameraSurfaceView.RecorderCallback recorderCallback;

    private HandlerThread encoderThread;
    private Handler encoderHandler;
    private FrameCallback frameCallback;
    /**
     * Pause bookkeeping: the fields from here through frameInterval are read and written only by
     * setFrameCallback, frameAvailable and skipFrame, never inside the posted Runnables.
     */
    private boolean skipping;
    private long lastTimestamp;
    /**
     * Total nanoseconds of paused time, subtracted from each later frame's timestamp so the file
     * has no gap.
     */
    private long pausedNanos;
    /**
     * Gap between the last two recorded frames, 0 until two frames have been seen.
     */
    private long frameInterval;

    // used on the encoder thread only
    private FilterPipeline pipeline;
    /**
     * The encoder's input surface; kept so updateSharedContext can make a new window surface on
     * it.
     */
    private Surface inputSurface;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    private CameraController(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance; later calls are ignored.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new CameraController(context.getApplicationContext());
        }
    }

    public static CameraController getInstance() {
        return instance;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecorderCallback(CameraSurfaceView.RecorderCallback callback) {
        this.recorderCallback = callback;
    }

    public void setFilterType(FilterType type) {
        this.filterType = type;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Starts recording to the callback's file, drawing in a context shared with its EGL context.
     */
    public void setFrameCallback(final FrameCallback callback) {
        frameCallback = callback;
        // Set before setup runs, so frames arriving meanwhile are posted behind the setup and find
        // pipeline ready, or null if setup failed.
        recording = true;
        skipping = false;
        pausedNanos = 0;
        lastTimestamp = 0;
        frameInterval = 0;
        encoderThread = new HandlerThread("CameraEncoder");
        encoderThread.start();
        encoderHandler = new Handler(encoderThread.getLooper());
        encoderHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The encoder must start first because the EGL window surface is made on its
                    // input surface.
                    inputSurface = callback.start();
                    setUpEgl(callback.getEglContext());
                    notifyStateChanged(true);
                } catch (Exception e) {
                    // Any failure in start or EGL setup ends this recording: partial EGL state is
                    // released, the encoder is finished and the thread quits after its queued
                    // messages.
                    recording = false;
                    releaseEgl();
                    callback.finish();
                    encoderThread.quitSafely();
                    notifyStateChanged(false);
                }
            }
        });
    }

    /**
     * The preview's GL context was made again: drawing moves to a context shared with the new one.
     */
    public void updateSharedContext(final EGLContext sharedContext) {
        if (!recording) {
            return;
        }
        encoderHandler.post(new Runnable() {
            @Override
            public void run() {
                // releaseEgl also frees the old filter while the old context is still current;
                // setUpEgl then builds a new pipeline with the current filterType.
                releaseEgl();
                setUpEgl(sharedContext);
            }
        });
    }

    public void changeFilterType(final FilterType type) {
        if (type == filterType) {
            return;
        }
        filterType = type;
        // When not recording only the field changes; the next setUpEgl uses it. The new filter
        // builds its GL objects on its first draw.
        if (recording) {
            encoderHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (pipeline != null) {
                        pipeline.setFilter(FilterFactory.createFilter(type, context));
                    }
                }
            });
        }
    }

    /**
     * Records the frame now in the texture. Time spent skipping frames is left out of the file.
     */
    public void frameAvailable(float[] transformMatrix, final long timestamp) {
        if (!recording) {
            return;
        }
        // Resuming after a pause. Example: frames at 0 and 33 ms set frameInterval to 33 ms; after
        // a pause the next frame at 1033 ms adds 1033 - 33 - 33 = 967 ms, giving presentation time
        // 66 ms, one interval after the last recorded frame. With frameInterval 0, the Math.max
        // keeps the new time 1 ns after the last one.
        if (skipping) {
            skipping = false;
            pausedNanos += timestamp - lastTimestamp - Math.max(frameInterval, 1);
            notifyResumed(true);
        } else if (lastTimestamp != 0) {
            // lastTimestamp 0 means no frame yet, so no interval is measured on the first frame.
            frameInterval = timestamp - lastTimestamp;
        }
        lastTimestamp = timestamp;
        // Copied so the posted draw uses this frame's matrix even if the array changes before it
        // runs.
        final float[] matrix = transformMatrix.clone();
        final int texture = textureId;
        final float sx = scaleX;
        final float sy = scaleY;
        final long presentationTime = timestamp - pausedNanos;
        encoderHandler.post(new Runnable() {
            @Override
            public void run() {
                // Null when setup failed.
                if (pipeline == null) {
                    return;
                }
                // Viewport matches the encoder's frame size.
                GLES20.glViewport(0, 0, frameCallback.getWidth(), frameCallback.getHeight());
                pipeline.setScale(sx, sy);
                pipeline.drawFrame(texture, matrix);
                // Sets this frame's timestamp in nanoseconds; it must precede the swap that
                // submits the frame.
                EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, presentationTime);
                EGL14.eglSwapBuffers(eglDisplay, eglSurface);
                frameCallback.onFrameWritten();
            }
        });
    }

    /**
     * A frame passed over while recording is paused.
     */
    public void skipFrame() {
        // Only the first skipped frame of a pause reports it; frameAvailable clears skipping.
        if (recording && !skipping) {
            skipping = true;
            notifyPaused(true);
        }
    }

    /**
     * Ends the recording; the file is finished on the encoder thread.
     */
    public void stopRecording() {
        if (!recording) {
            return;
        }
        // Cleared first so no more frames are posted; the callback and thread are copied so the
        // teardown works on this recording's objects even if the fields are replaced before it
        // runs.
        recording = false;
        final FrameCallback callback = frameCallback;
        final HandlerThread thread = encoderThread;
        encoderHandler.post(new Runnable() {
            @Override
            public void run() {
                // EGL is released before finish, which drains the end of stream and releases the
                // encoder; onRecordResumed(false) then reports the written file.
                releaseEgl();
                callback.finish();
                thread.quitSafely();
                notifyResumed(false);
            }
        });
    }

    /**
     * Throws a RuntimeException when no recordable config is found or the context cannot be made
     * current. EGL_RECORDABLE_ANDROID asks for a config that can draw into an encoder's surface.
     */
    private void setUpEgl(EGLContext sharedContext) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("no recordable EGL config");
        }
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // Sharing with sharedContext lets this context sample the preview's texture by the same
        // id; client version 2 matches the GLES20 calls.
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], sharedContext, contextAttribs, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface, new int[]{EGL14.EGL_NONE}, 0);
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
        pipeline = new FilterPipeline(FilterFactory.createFilter(filterType, context));
    }

    /**
     * With the display already EGL_NO_DISPLAY only the fields are reset, so a second call does no
     * EGL work; the pipeline is released first while the context is still current.
     */
    private void releaseEgl() {
        if (pipeline != null) {
            pipeline.release(true);
            pipeline = null;
        }
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }

    /**
     * Reading the volatile field once keeps a concurrent setRecorderCallback(null) from clearing
     * it between the check and the call. These notifications run on whichever thread calls them:
     * the encoder thread for state changes and onRecordResumed(false), the posting side for pause
     * and resume.
     */
    private void notifyStateChanged(boolean ok) {
        CameraSurfaceView.RecorderCallback callback = recorderCallback;
        if (callback != null) {
            callback.onRecordStateChanged(ok);
        }
    }

    private void notifyPaused(boolean ok) {
        CameraSurfaceView.RecorderCallback callback = recorderCallback;
        if (callback != null) {
            callback.onRecordPaused(ok);
        }
    }

    private void notifyResumed(boolean ok) {
        CameraSurfaceView.RecorderCallback callback = recorderCallback;
        if (callback != null) {
            callback.onRecordResumed(ok);
        }
    }
}
