package net.brilano.musicvideo.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Bar that fills from the left with a progress ratio from 0 to 1, over an optional waveform image.
 * The fill can be set at once or animated; an animation can be paused and resumed.
 */
public class FunProgressView extends View {

    private static final int FILL_COLOR = Color.argb(128, 255, 64, 129);

    private final Paint fillPaint = new Paint();
    private final Rect rect = new Rect();
    private float progress;
    private ValueAnimator animator;
    private Bitmap waveform;
    private boolean waveformShown;

    public FunProgressView(Context context) {
        super(context);
        setup();
    }

    public FunProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * Sets the fill paint and clears the progress.
     */
    public void setup() {
        fillPaint.setColor(FILL_COLOR);
        fillPaint.setStyle(Paint.Style.FILL);
        reset();
    }

    /**
     * Stops any animation and empties the bar.
     */
    public void reset() {
        setProgress(0);
    }

    public void setProgress(float progress) {
        cancelAnimation();
        this.progress = progress;
        invalidate();
    }

    /**
     * Fills from the current progress to target in durationMs.
     */
    public void setDuration(float target, int durationMs) {
        animateProgress(progress, target, durationMs);
    }

    public void animateProgress(float from, float to, long durationMs) {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(durationMs);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void pauseProgress() {
        if (animator != null) {
            animator.pause();
        }
    }

    public void resumeProgress() {
        if (animator != null) {
            animator.resume();
        }
    }

    /**
     * Loads the waveform image drawn under the fill; an unreadable file leaves none.
     */
    public void setSeekBackground(String path) {
        waveform = BitmapFactory.decodeFile(path);
        invalidate();
    }

    public void showWaveform() {
        waveformShown = true;
        invalidate();
    }

    public void hideWaveform() {
        waveformShown = false;
        invalidate();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(0, 0, getWidth(), getHeight());
        if (waveformShown && waveform != null) {
            canvas.drawBitmap(waveform, null, rect, null);
        }
        rect.right = (int) (getWidth() * Math.max(0f, Math.min(1f, progress)));
        canvas.drawRect(rect, fillPaint);
    }
}
