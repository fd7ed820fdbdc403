/*
 * Saves frames from a list of video clips as numbered JPEG files on a separate thread and reports
 * progress, the result or an error to the listener through a Handler on the main looper. extract
 * starts a thread named "FramesExtractor" that runs extractFrames. For each clip, extractFrames
 * opens a MediaMetadataRetriever, takes frames at fixed time steps, scales them down, writes them
 * and records a Frame for each. Set the listener before calling extract, because each callback
 * calls it directly.
 */
package com.prirovik.videorecorder.bitmaprecorder.extractor;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.prirovik.videorecorder.bitmaprecorder.data.frames.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves frames of video clips as JPEG files on a background thread. The listener is called on the
 * main thread.
 */
public class FramesExtractor {

    public interface Listener {
        void onFinished(int videoWidth, int videoHeight, long durationMillis, List<Frame> frames);

        void onError(Exception e);

        void onProgress(double progress);
    }

    /**
     * A part of a video file, in seconds.
     */
    public static class Clip {
        final String path;
        final double startSeconds;
        final double durationSeconds;

        public Clip(String path, double startSeconds, double durationSeconds) {
            this.path = path;
            this.startSeconds = startSeconds;
            this.durationSeconds = durationSeconds;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Takes framesPerSecond frames of every second of the clips, one after another, scaled so that
     * their longer side is at most maxSize, into targetDirectory.
     */
    public void extract(final List<Clip> clips, final String targetDirectory, final int maxSize, final int framesPerSecond) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    extractFrames(clips, targetDirectory, maxSize, framesPerSecond);
                } catch (final Exception e) {
                    // Any exception, including a missing frame, ends the whole run; onFinished is
                    // then not called, and frames written before it stay on disk.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }, "FramesExtractor").start();
    }

    private void extractFrames(List<Clip> clips, String targetDirectory, int maxSize, int framesPerSecond) throws Exception {
        double totalSeconds = 0;
        for (Clip clip : clips) {
            totalSeconds += clip.durationSeconds;
        }
        // Used only as the denominator for progress. Example: clips of 2.5 s and 1.2 s at 10
        // frames per second give ceil(37.0) = 37.
        int total = (int) Math.ceil(totalSeconds * framesPerSecond);
        final List<Frame> frames = new ArrayList<>();
        int width = 0;
        int height = 0;
        for (Clip clip : clips) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(clip.path);
                // Rounds up, so a clip that ends part way through a step still gets a frame at
                // that step: 1.23 s at 10 fps gives 13 frames.
                int count = (int) Math.ceil(clip.durationSeconds * framesPerSecond);
                for (int i = 0; i < count; i++) {
                    // Example: start 4.0 s, i = 3, 10 fps gives 4.3 s, passed to getFrameAtTime as
                    // 4,300,000 microseconds.
                    double seconds = clip.startSeconds + (double) i / framesPerSecond;
                    Bitmap bitmap = retriever.getFrameAtTime((long) (seconds * 1000000), MediaMetadataRetriever.OPTION_CLOSEST);
                    if (bitmap == null) {
                        throw new IllegalStateException("no frame at " + seconds + " s in " + clip.path);
                    }
                    // Never scales up. Example: 1920x1080 with maxSize 640 gives scale 0.333 and
                    // 640x360; a 400x300 frame keeps scale 1.
                    float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                    // Overwritten for every frame, so the size reported in onFinished is the size
                    // of the last frame.
                    width = Math.round(bitmap.getWidth() * scale);
                    height = Math.round(bitmap.getHeight() * scale);
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    // The index is the count of frames already saved, so names run
                    // frame_00000.jpg, frame_00001.jpg and on across all clips without restarting.
                    File file = new File(targetDirectory, String.format("frame_%05d.jpg", frames.size()));
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                    // The arguments are evaluated before add, so the time uses this frame's index
                    // in the joined output, not its time in the source clip. Example: index 15 at
                    // 10 fps gives 1500 ms.
                    frames.add(new Frame(file.getAbsolutePath(), frames.size() * 1000L / framesPerSecond));
                    final double progress = (double) frames.size() / total;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(progress);
                        }
                    });
                }
            } finally {
                // Runs even when a frame is missing or a write fails, so the retriever of every
                // opened clip is released.
                retriever.release();
            }
        }
        final int videoWidth = width;
        final int videoHeight = height;
        // The sum of the clip durations, truncated to whole milliseconds.
        final long durationMillis = (long) (totalSeconds * 1000);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted only after the loop ends, so the worker thread no longer adds to this
                // list when the listener receives it.
                listener.onFinished(videoWidth, videoHeight, durationMillis, frames);
            }
        });
    }
}
