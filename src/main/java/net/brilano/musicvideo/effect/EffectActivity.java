/*
 * Runs a timed preview loop on the main handler: play resets the clock and restarts the audio, and
 * nextFrame picks the frame matching the elapsed time, decodes it into bitmap and reposts itself
 * every 30 ms until EffectManager's duration is reached. The chosen effect is set on both the
 * ImageView and paint, so what is shown is what gets recorded. For recording, the same loop makes
 * one more pass while a SurfaceRecorder draws bitmap through paint; at the pass's end the recorder
 * stops and the audio merge reports to this activity as MergeCallback.
 */
package net.brilano.musicvideo.effect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovik.videorecorder.bitmaprecorder.data.frames.Frame;
import com.prirovik.videorecorder.gl.FrameListener;
import com.prirovik.videorecorder.surface.SurfaceRecorder;

import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.funvideo.recorder.RecordAddTitleActivity;
import net.brilano.musicvideo.analytics.FilterAnalytics;
import net.brilano.musicvideo.api.beans.MyVideo;
import net.brilano.musicvideo.effect.data.EffectManager;
import net.brilano.musicvideo.photo.editvideo.utils.TransitionFactory;
import net.brilano.musicvideo.player.AudioPlayer;
import net.brilano.musicvideo.player.PlayerListener;
import net.brilano.musicvideo.preview.presenter.PreviewPresenter;
import net.brilano.musicvideo.preview.view.MergeCallback;
import net.brilano.musicvideo.utils.ThreadUtils;
import net.brilano.musicvideo.utils.VideoUtils;
import net.brilano.musicvideo.widgets.toast.ErrorToastHelper;

/**
 * Plays the trimmed frames with the audio from EffectManager under a colour effect; a tap on the
 * picture changes the effect. Done records the frames with the effect into a video, puts the audio
 * under it and opens the add-title screen.
 */
public class EffectActivity extends BaseAppCompatActivity implements MergeCallback {

    /**
     * Cycled by taps. Index 0 is null, meaning no filter; every other entry holds the 20 values of
     * a 4x5 ColorMatrix, row by row for red, green, blue and alpha, with the fifth column an
     * offset in 0..255 units.
     */
    private static final float[][] EFFECTS = {
            null,
            {0.33F, 0.59F, 0.11F, 0, 0, 0.33F, 0.59F, 0.11F, 0, 0, 0.33F, 0.59F, 0.11F, 0, 0, 0, 0, 0, 1, 0},
            {0.39F, 0.77F, 0.19F, 0, 0, 0.35F, 0.69F, 0.17F, 0, 0, 0.27F, 0.53F, 0.13F, 0, 0, 0, 0, 0, 1, 0},
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0},
    };

    private List<Frame> frames;
    private ImageView imageView;
    private TextView doneView;
    private AudioPlayer audioPlayer;
    private SurfaceRecorder recorder;
    /**
     * FILTER_BITMAP_FLAG smooths frames drawn scaled onto the recorder's canvas; the paint also
     * carries the current effect's filter.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int effect;
    /**
     * Index of the frame last decoded; it only moves forward within one pass.
     */
    private int frameIndex;
    private long startTime;
    /**
     * Last decoded frame, shown on screen and also read by the recorder's draw callback.
     */
    private Bitmap bitmap;
    /**
     * True from Done until a failed result; it keeps onResume, onPause and the audio start
     * callback from restarting or stopping the loop during a recording.
     */
    private boolean recording;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            long elapsed = System.currentTimeMillis() - startTime;
            // A pass ends once elapsed time reaches the duration, whichever frame has been
            // reached.
            if (elapsed >= EffectManager.getInstance().getDuration()) {
                onPlayEnd();
                return;
            }
            int index = frameIndex;
            // Jumps to the last frame whose time is at or before elapsed, so late ticks skip
            // frames instead of slowing down: frames at 0, 40 and 80 ms with elapsed 85 give index
            // 2.
            while (index + 1 < frames.size() && frames.get(index + 1).getTimeMillis() <= elapsed) {
                index++;
            }
            // Decodes only on a frame change, or on the first tick after play cleared bitmap, so
            // frame 0 is shown although the index has not moved.
            if (index != frameIndex || bitmap == null) {
                frameIndex = index;
                bitmap = BitmapFactory.decodeFile(frames.get(index).getPath());
                imageView.setImageBitmap(bitmap);
            }
            // 30 ms between ticks caps updates at about 33 a second; which frame shows is still
            // decided by elapsed time.
            ThreadUtils.getMainHandler().postDelayed(this, 30);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frames = EffectManager.getInstance().getFrames();
        if (frames == null || frames.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_effect_musicvideo);
        imageView = (ImageView) findViewById(R.id.image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterAnalytics.track();
                // Wraps after the last entry: with four entries, taps go 1, 2, 3, 0 and so on.
                effect = (effect + 1) % EFFECTS.length;
                ColorMatrixColorFilter filter = EFFECTS[effect] == null ? null
                        : new ColorMatrixColorFilter(new ColorMatrix(EFFECTS[effect]));
                paint.setColorFilter(filter);
                // Both are set so the preview and the recorded frames, drawn with paint, carry the
                // same effect.
                imageView.setColorFilter(filter);
            }
        });
        doneView = (TextView) findViewById(R.id.done);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecording();
            }
        });
        if (EffectManager.getInstance().getAudio() != null) {
            audioPlayer = new AudioPlayer(EffectManager.getInstance().getAudio().getDownloadPath());
            // The audio loads after the first play; once it can play, frames and audio start
            // again together.
            audioPlayer.setPlayerListener(new PlayerListener() {
                @Override
                public void onStart() {
                    if (!recording) {
                        play();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts the pass over from the first frame.
        if (!recording) {
            play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // During a recording, the loop and the recorder are left running through pause.
        if (!recording) {
            ThreadUtils.getMainHandler().removeCallbacks(nextFrame);
            if (audioPlayer != null) {
                audioPlayer.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the loop in either mode; a recording still in progress is stopped with false
        // rather than true.
        ThreadUtils.getMainHandler().removeCallbacks(nextFrame);
        if (recording && recorder != null) {
            recorder.stop(false);
            recorder = null;
        }
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    private void play() {
        // Removing a pending tick first keeps two loops from running at once when play is called
        // again, e.g. from the audio start callback.
        ThreadUtils.getMainHandler().removeCallbacks(nextFrame);
        frameIndex = 0;
        // Cleared so the first tick decodes frame 0 even though frameIndex already equals 0.
        bitmap = null;
        startTime = System.currentTimeMillis();
        if (audioPlayer != null) {
            audioPlayer.play();
        }
        ThreadUtils.getMainHandler().post(nextFrame);
    }

    private void onPlayEnd() {
        // While recording, the loop ends after exactly one pass and the recorder is stopped with
        // true; otherwise the preview starts its next pass.
        if (recording) {
            recorder.stop(true);
            recorder = null;
        } else {
            play();
        }
    }

    private void startRecording() {
        recording = true;
        doneView.setEnabled(false);
        if (audioPlayer != null) {
            // Preview audio stops; the sound is added to the file afterwards by mergeAudio, not
            // taken from playback.
            audioPlayer.stop();
        }
        final String outputPath = TransitionFactory.getOutputPath();
        // Halving and doubling rounds each side down to an even number, e.g. 721 x 1281 becomes
        // 720 x 1280.
        int width = EffectManager.getInstance().getVideoWidth() / 2 * 2;
        int height = EffectManager.getInstance().getVideoHeight() / 2 * 2;
        // The bit rate is 24 bits per pixel: 720 x 1280 gives 22,118,400.
        recorder = new SurfaceRecorder(width, height, width * height * 24, outputPath, 1.0F);
        recorder.setDrawCallback(new SurfaceRecorder.DrawCallback() {
            @Override
            public void draw(Canvas canvas) {
                // Each recorded frame starts opaque black, so a missing bitmap gives a black
                // frame; otherwise the bitmap is stretched over the whole canvas through paint
                // with the current effect.
                canvas.drawARGB(255, 0, 0, 0);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
                }
            }
        });
        recorder.setFrameListener(new FrameListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop(boolean finished) {
                MyVideo video = new MyVideo();
                video.setVideoFilePath(outputPath);
                if (finished) {
                    // A complete recording gets EffectManager's audio merged in by a
                    // PreviewPresenter that holds this activity as its MergeCallback.
                    new PreviewPresenter(EffectActivity.this).mergeAudio(EffectManager.getInstance().getAudio(), video);
                } else {
                    // An unfinished recording goes straight to the failure path with the partial
                    // file's path.
                    onMergeFinished(false, video);
                }
            }
        });
        recorder.start();
        // Restarting from frame 0 with recording set means onPlayEnd stops the recorder after
        // exactly one duration.
        play();
    }

    @Override
    public void onMergeCancel() {
    }

    @Override
    public void onMergeFinished(boolean success, MyVideo video) {
        if (success) {
            // VideoUtils performs the media refresh and the conversion to record info; this screen
            // then closes.
            VideoUtils.refreshMedia(this, video.getVideoFilePath());
            RecordAddTitleActivity.launchRecordAddTitle(this, VideoUtils.toRecordInfo(video));
            finish();
        } else {
            ErrorToastHelper.show(R.string.effect_video_process_failure);
            // Failure clears recording and re-enables Done so another attempt is possible; the
            // ended preview loop is not restarted here.
            recording = false;
            doneView.setEnabled(true);
        }
    }

    /**
     * EffectManager must already hold frames, or the screen closes as soon as it is created.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, EffectActivity.class));
    }
}
