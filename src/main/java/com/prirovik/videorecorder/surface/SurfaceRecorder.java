/*
 * Records canvas drawings into a video file. A control handler ticks every frameIntervalMs, draws
 * through the DrawCallback onto the encoder's input surface, and asks a dedicated encoder thread
 * to drain output. start must come first, because the encoder thread creates the encoder and
 * surface and only then schedules capture. stop ends the ticks, drains and releases the encoder,
 * and moves the temporary file to the output path, changing its speed first when speed is above
 * 1.0. The outcome then goes to the FrameListener. Both handlers hold the recorder only weakly.
 */
package com.prirovik.videorecorder.surface;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.prirovik.videorecorder.gl.FrameListener;
import com.prirovik.videorecorder.gl.encoder.VideoEncoder;
import com.prirovik.zenutilis.log.ErrorLogger;
import com.brilano.video.medialib.MediaApi;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class SurfaceRecorder {

    private static final int MSG_START_ENCODER = 0;
    private static final int MSG_DRAW_FRAME = 1;
    private static final int MSG_STOP_ENCODER = 2;
    private static final int MSG_SCHEDULE_DRAW = 3;
    private static final int MSG_SCHEDULE_CAPTURE = 4;
    private static final int MSG_DO_SAVE = 5;


    private final int videoWidth;
    private final int videoHeight;
    private final int bitRate;
    private final String tempPath;
    private final String outputPath;

    private float speed;
    private int frameIntervalMs;

    private Handler controlHandler;
    private Handler encodeHandler;
    private HandlerThread encodeThread;


    private boolean recording;
    private boolean saveOnStop;
    private boolean saveFailed;

    private Surface surface;
    VideoEncoder encoder;

    private DrawCallback drawCallback;
    private FrameListener frameListener;


    public interface DrawCallback {
        void draw(Canvas canvas);
    }

    public SurfaceRecorder(int videoWidth, int videoHeight, int bitRate, String outputPath, float speed) {

        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        this.bitRate = bitRate;
        this.outputPath = outputPath;
        this.speed = speed;

        // The encoder writes here. For an output named a.mp4 the temp file is a.mp4.tmp.mp4, which
        // is renamed or converted into the output on stop.
        tempPath = outputPath + ".tmp.mp4";

        if (speed < 1.0f || speed > 2.0f) {
            throw new RuntimeException("SurfaceRecorder speed should be between 1.0 to 2.0, but is " + speed);
        }

        // Speed 1.0 gives 16 ms ticks and 2.0 gives 8. The int cast truncates, so 1.5 gives 10 (16
        // / 1.5 = 10.67).
        frameIntervalMs = (int) (16.0f / speed);

        // No looper is given, so this handler runs on the thread that constructs the recorder.
        // Frame pacing, drawing and the save report all happen there.
        controlHandler = new WeakHandler(this);

        encodeThread = new HandlerThread("encoder");
        encodeThread.start();
        encodeHandler = new WeakHandler(this, encodeThread.getLooper());
    }


    public void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }

    public void setDrawCallback(DrawCallback callback) {
        this.drawCallback = callback;
    }


    public void start() {
        recording = true;
        encodeHandler.sendEmptyMessage(MSG_START_ENCODER);
    }

    public void stop(boolean saveVideo) {
        recording = false;
        saveOnStop = saveVideo;

        // Removing the pending capture and draw ticks breaks the self-reposting draw loop before
        // the encoder is told to finish.
        controlHandler.removeMessages(MSG_SCHEDULE_CAPTURE);
        controlHandler.removeMessages(MSG_SCHEDULE_DRAW);
        encodeHandler.sendEmptyMessage(MSG_STOP_ENCODER);
    }

    private void drawFrame() {

        Canvas canvas = surface.lockCanvas(null);
        // A null canvas skips drawing, but the encoder thread is still told to drain.
        if (canvas != null) {
            try {
                drawCallback.draw(canvas);
            }  finally {
                try {
                    // Posting is attempted even if draw throws. A failure to post is logged, not
                    // propagated.
                    surface.unlockCanvasAndPost(canvas);

                } catch (Exception e) {ErrorLogger.logException(e);}
            }
        }

        encodeHandler.sendEmptyMessage(MSG_DRAW_FRAME);
    }


    private void scheduleCapture() {
        controlHandler.sendEmptyMessage(MSG_SCHEDULE_CAPTURE);
    }

    private void scheduleSave() {
        controlHandler.sendEmptyMessage(MSG_DO_SAVE);
    }

    private void finalizeOutput() {
        // The sped-up copy is the temp path plus .speedy.mp4. The temp file is deleted in every
        // outcome.
        String speedyPath = tempPath + ".speedy.mp4";
        MediaApi mediaApi = new MediaApi();
        int r = mediaApi.changeSpeed(tempPath, speedyPath, speed);
        // The sped-up file replaces the output only when changeSpeed returns 0.
        if (r == 0) {
            File speedyFile = new File(speedyPath);
            File outputFile = new File(outputPath);
            saveFailed = !speedyFile.renameTo(outputFile);
            if (saveFailed) {
                speedyFile.delete();
            }
        } else {
            saveFailed = true;
        }
        new File(tempPath).delete();
    }


    private void dispatchMessage(Message msg) {

        switch (msg.what) {
            case MSG_START_ENCODER:
                try {
                    // The frame rate scales with speed, so 1.5 gives 45.
                    int frameRate = (int) (30 * speed);
                    encoder = new VideoEncoder(videoWidth, videoHeight, bitRate,
                            new File(tempPath), frameRate, 0);
                } catch (IOException ioe) {
                    throw new RuntimeException(ioe);
                }
                surface = encoder.getInputSurface();

                // Capture is scheduled only after the surface is set, so drawFrame on the control
                // thread never sees a null surface.
                scheduleCapture();
                break;
            case MSG_DRAW_FRAME:
                encoder.drainEncoder(false);
                break;
            case MSG_STOP_ENCODER:
                // The final drain comes before release. At speed 1.0 the temp file is only
                // renamed; above that, finalizeOutput converts it.
                encoder.drainEncoder(true);
                encoder.release();

                if (speed > 1.0f) {
                    finalizeOutput();
                } else {
                    File src = new File(tempPath);
                    File dst = new File(outputPath);
                    saveFailed = !src.renameTo(dst);
                }
                scheduleSave();

                // After this message the encoder thread handles nothing more, so calling start
                // again on this instance has no effect.
                encodeThread.quit();

                break;
            case MSG_SCHEDULE_CAPTURE:
                // Capture begins only if stop has not already cleared recording. onStart fires
                // once, before the first tick.
                if (recording) {
                    frameListener.onStart();
                    controlHandler.sendEmptyMessageDelayed(MSG_SCHEDULE_DRAW, frameIntervalMs);
                }
                break;
            case MSG_SCHEDULE_DRAW:
                // Reposting before drawing keeps the interval steady. Only stop's removeMessages
                // ends this loop.
                controlHandler.sendEmptyMessageDelayed(MSG_SCHEDULE_DRAW, frameIntervalMs);
                drawFrame();
                break;
            case MSG_DO_SAVE:
                // The listener hears the result only when stop asked to save. saveFailed comes
                // from the rename or the speed change.
                if (saveOnStop) {
                    frameListener.onStop(!saveFailed);
                }
                break;
            default:
        }
    }


    public static class WeakHandler extends Handler {
        /**
         * The recorder stays collectable while messages are queued. A message for a collected
         * recorder is dropped.
         */
        private WeakReference<SurfaceRecorder> recorderRef;

        public WeakHandler(SurfaceRecorder recorder, Looper looper) {
            super(looper);
            recorderRef = new WeakReference<>(recorder);
        }

        public WeakHandler(SurfaceRecorder recorder) {
            recorderRef = new WeakReference<>(recorder);
        }

        @Override
        public void handleMessage(Message msg) {
            SurfaceRecorder recorder = recorderRef.get();
            if (recorder != null) {
                recorder.dispatchMessage(msg);
            }
        }
    }

}
