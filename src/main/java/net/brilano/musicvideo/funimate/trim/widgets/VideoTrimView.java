/*
 * Draws a dark track, a translucent band for the selected range between two white handles, and the
 * listener's selected duration in seconds as text. It turns drags into new start and end fractions
 * between 0 and 1. A touch down picks the nearer handle; each move and the final lift propose a
 * new range, which is kept and reported through onStartChanged or onEndChanged only when the
 * listener accepts it. Without a listener, touch never changes the range.
 */
package net.brilano.musicvideo.funimate.trim.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar standing for the whole video with two handles marking the selected range. Handles are
 * moved by dragging; a move the listener finds invalid is not taken.
 */
public class VideoTrimView extends View {

    /**
     * Fractions run over the whole track, 0 at its left and 1 at its right; getSelectedDuration
     * supplies the label drawn in the band.
     */
    public interface OnChangedListener {
        void onStartChanged(double fraction, double fractionEnd);

        void onEndChanged(double fraction, double fractionEnd);

        boolean isValidRange(double fraction, double fractionEnd);

        int getSelectedDuration();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnChangedListener listener;
    /**
     * Kept at or below end by the clamps in onTouchEvent.
     */
    private double start = 0;
    private double end = 1;
    private boolean draggingStart;

    public VideoTrimView(Context context) {
        super(context);
    }

    public VideoTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the first 30 seconds, or the whole video when it is shorter.
     */
    public void setVideoDuration(double seconds) {
        start = 0;
        // For a 120 s video, end becomes 30 / 120 = 0.25, a quarter of the bar.
        end = seconds > 30.0 ? 30.0 / seconds : 1;
        invalidate();
    }

    private float handleWidth() {
        // Each handle is a quarter of the view height wide; the track lies between one handle
        // width at each end.
        return getHeight() / 4.0F;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float handle = handleWidth();
        // A 400 by 80 view gives handles 20 wide and a track 360 wide from x 20 to 380, so a start
        // of 0.5 draws the band's left edge at 200.
        float width = getWidth() - 2 * handle;
        float left = handle + (float) (start * width);
        float right = handle + (float) (end * width);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(handle, 0, getWidth() - handle, getHeight(), paint);
        paint.setColor(Color.argb(128, 255, 255, 255));
        canvas.drawRect(left, 0, right, getHeight(), paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(left - handle, 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, right + handle, getHeight(), paint);
        if (listener != null) {
            paint.setTextSize(getHeight() / 3.0F);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(listener.getSelectedDuration() + "s", (left + right) / 2, getHeight() * 0.6F, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float handle = handleWidth();
        // Maps x onto the track and clamps touches past its ends to 0 or 1.
        double fraction = Math.min(1, Math.max(0, (event.getX() - handle) / (getWidth() - 2 * handle)));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the end handle, so when both handles sit together the end handle is
                // taken, and it can only move right.
                draggingStart = Math.abs(fraction - start) < Math.abs(fraction - end);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Each handle is clamped at the other, so the handles may meet but never cross.
                double newStart = draggingStart ? Math.min(fraction, end) : start;
                double newEnd = draggingStart ? end : Math.max(fraction, start);
                // A rejected move still consumes the event and leaves the handles where they were.
                if (listener == null || !listener.isValidRange(newStart, newEnd)) {
                    return true;
                }
                start = newStart;
                end = newEnd;
                if (draggingStart) {
                    listener.onStartChanged(start, end);
                } else {
                    listener.onEndChanged(start, end);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
