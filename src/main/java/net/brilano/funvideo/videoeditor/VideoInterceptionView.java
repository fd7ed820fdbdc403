/*
 * Draws a scrollable strip of thumbnails with two draggable crop handles, shaded areas outside the
 * range and a progress bar across the strip. leftPos and rightPos are pixel offsets within the
 * visible strip; toRatio adds the list's scroll offset and divides by the strip's total width to
 * give the range sent to OnRangeChangeListener. setThumbnails fixes the strip width and the
 * allowed span between handles, the move helpers clamp drags to those limits, and onMeasure and
 * onLayout place every child from the two positions. The child view fields must be set and
 * setupTouchListeners run before setThumbnails is called.
 */
package net.brilano.funvideo.videoeditor;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.musicvideo.views.FunProgressView;

public class VideoInterceptionView extends FrameLayout {

    /**
     * video interception listener.
     */
    public static interface OnRangeChangeListener {

        /**
         * notify range changed, the preview seeks to the new start.
         */
        void onRangeChangeFinished(double start, double end);

        /**
         * Sent when the right handle moves and on scroll; onRangeChangeFinished is sent when the
         * left handle moves, on scroll and from setThumbnails.
         */
        void onRangeChanging(double start, double end);
    }

    /**
     * list view.
     */
    protected HorizontalListView listView;

    /**
     * right crop view.
     */
    protected MovableView rightCrop;

    /**
     * left crop view.
     */
    protected MovableView leftCrop;

    /**
     * right shadow.
     */
    protected View rightShadow;

    /**
     * left shadow.
     */
    protected View leftShadow;

    /**
     * progress bar.
     */
    protected FunProgressView progressBar;

    /**
     * horizontal list view adapter object.
     */
    ThumbnailAdapter adapter;

    /**
     * left handle distance.
     */
    private float leftPos;
    /**
     * right handle distance.
     */
    private float rightPos;

    /**
     * min and max distance between left and right handle.
     */
    private int minDistance;
    /**
     * Both spans are in pixels and are set by setThumbnails from the time each thumbnail covers,
     * so the selected span stays between 5 and 20 units of duration.
     */
    private int maxDistance;

    /**
     * total width of all thumbnails.
     */
    private int contentWidth;

    /**
     * max right pos.
     */
    private int maxRightPos;

    /**
     * video interception range changed listener.
     */
    private OnRangeChangeListener rangeListener;

    public VideoInterceptionView(Context context) {
        super(context);
    }

    public VideoInterceptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoInterceptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoInterceptionView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * setup fragment changed listener.
     *
     * @param rangeListener range listener
     */
    public void setOnFragmentChangedListener(OnRangeChangeListener rangeListener) {
        this.rangeListener = rangeListener;
    }

    /**
     * notify range change will be done .
     */
    private void notifyRangeChanging() {
        // Reports both ratios, then requests a relayout so the shadows and handles follow the new
        // positions.
        if (rangeListener != null) {
            rangeListener.onRangeChanging(toRatio(leftPos), toRatio(rightPos));
        }
        requestLayout();
    }

    /**
     * notify range is changed finish.
     */
    private void notifyRangeChangeFinished() {
        if (rangeListener != null) {
            rangeListener.onRangeChangeFinished(toRatio(leftPos), toRatio(rightPos));
        }
        requestLayout();
    }

    /**
     * setup touch listeners.
     */
    protected void setupTouchListeners() {
        progressBar.setup();
        // Each handle listener moves leftPos or rightPos through the clamping helpers, then
        // notifies based on which position changed: a moved left edge sends onRangeChangeFinished
        // and a moved right edge sends onRangeChanging, so a drag that pushes both edges sends
        // both. The distance actually applied after clamping is returned to the MovableView.
        leftCrop.setOnMoveEventListener(new MovableView.OnMoveEventListener() {
            @Override
            public float onMove(float delta) {
                float leftPrevious = leftPos;
                float rightPrevious = rightPos;
                float moveResult;
                if (delta < 0) {
                    moveResult = moveLeftHandleBack(delta);
                } else {
                    moveResult = moveLeftHandleForward(delta);
                }

                if (leftPrevious != leftPos) {
                    notifyRangeChangeFinished();
                }

                if (rightPrevious != rightPos) {
                    notifyRangeChanging();
                }
                return moveResult;
            }
        });

        rightCrop.setOnMoveEventListener(new MovableView.OnMoveEventListener() {
            @Override
            public float onMove(float delta) {
                float leftPrevious = leftPos;
                float rightPrevious = rightPos;
                float moveResult;
                if (delta < 0) {
                    moveResult = moveRightHandleBack(delta);
                } else {
                    moveResult = moveRightHandleForward(delta);
                }

                if (leftPrevious != leftPos) {
                    notifyRangeChangeFinished();
                }

                if (rightPrevious != rightPos) {
                    notifyRangeChanging();
                }
                return moveResult;
            }
        });

        listView.setOnScrollListener(
                new HorizontalListView.OnScrollListener() {
                    @Override
                    public void onScroll(int scrollX) {
                        // Scrolling shifts both ratios at once, so both notifications are sent.
                        notifyRangeChangeFinished();
                        notifyRangeChanging();
                    }
                });
    }

    /**
     * Dragging left: leftPos stops at 0, and if the span then exceeds maxDistance the right handle
     * is pulled along. With left 100, right 700, maxDistance 666 and delta -100, left becomes 0
     * and right becomes 666, and the return value is -100.
     */
    private float moveLeftHandleBack(float delta) {
        float leftPrevious = leftPos;
        leftPos += delta;
        if (leftPos < 0) {
            leftPos = 0;
        }
        if (rightPos - leftPos > maxDistance) {
            rightPos = leftPos + maxDistance;
        }
        requestLayout();
        return leftPos - leftPrevious;
    }

    /**
     * Dragging right: a span below minDistance pushes the right handle ahead. If that passes
     * maxRightPos, the right handle stops there and the left handle is set back to keep exactly
     * minDistance, so the returned delta can be smaller than the one requested.
     */
    private float moveLeftHandleForward(float delta) {
        float leftPrevious = leftPos;
        leftPos += delta;

        if (rightPos - leftPos < minDistance) {
            rightPos = leftPos + minDistance;
            if (rightPos > maxRightPos) {
                rightPos = maxRightPos;
                leftPos = rightPos - minDistance;
            }
        }
        requestLayout();
        return leftPos - leftPrevious;
    }

    /**
     * Mirror of moveLeftHandleForward: a span that is too short pulls the left handle back, and
     * when it reaches 0 the right handle is held at minDistance.
     */
    private float moveRightHandleBack(float delta) {
        float rightPrevious = rightPos;
        rightPos += delta;
        if (rightPos - leftPos < minDistance) {
            leftPos = rightPos - minDistance;
            if (leftPos < 0) {
                leftPos = 0;
                rightPos = leftPos + minDistance;
            }
        }
        requestLayout();
        return rightPos - rightPrevious;
    }

    /**
     * Mirror of moveLeftHandleBack: rightPos stops at maxRightPos, and a span over maxDistance
     * drags the left handle along.
     */
    private float moveRightHandleForward(float delta) {
        float rightPrevious = rightPos;
        rightPos += delta;
        if (rightPos > maxRightPos) {
            rightPos = maxRightPos;
        }
        if (rightPos - leftPos > maxDistance) {
            leftPos = rightPos - maxDistance;
        }
        requestLayout();
        return rightPos - rightPrevious;
    }

    /**
     * refresh adapter.
     */
    public void refreshAdapter() {
        // Only redraws the rows; the adapter keeps the list given to setThumbnails, so callers
        // must change that list in place before calling this.
        adapter.notifyDataSetChanged();
    }

    /**
     * Each thumbnail covers duration / files.size() of the video, and the 5 and 20 unit limits are
     * turned into pixels from that. Duration 30 with 10 files and a 100 px thumbnail gives
     * perDuration 3, minDistance 166, maxDistance 666 and contentWidth 1000. An empty list makes
     * perDuration infinite and both spans 0.
     */
    public void setThumbnails(List<File> files, double duration) {
        // calculate min duration and max duration.
        double perDuration = duration / files.size();
        int defaultThumbWidth = getResources().getDimensionPixelSize(R.dimen.thumnail_default_width);
        minDistance = (int) (5 / perDuration * defaultThumbWidth);
        maxDistance = (int) (20 / perDuration * defaultThumbWidth);
        contentWidth = files.size() * defaultThumbWidth;
        // The right handle starts at the maximum span, cut to the strip width when the strip is
        // shorter; leftPos keeps its current value.
        rightPos = maxDistance;
        if (rightPos > contentWidth) {
            rightPos = contentWidth;
        }
        adapter = new ThumbnailAdapter(getContext(), files);
        listView.setAdapter(adapter);
        // Reports the initial range right away, so the listener has ratios before any drag.
        notifyRangeChangeFinished();
        notifyRangeChanging();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = leftCrop.getMeasuredWidth();
        // The list gets the view width minus one handle width, but never more than the thumbnails
        // need, so a short video leaves the list narrower than the view.
        int cropRemoveLength = listView.getMeasuredWidth() - measuredWidth;
        int actualWidth = cropRemoveLength > contentWidth ? contentWidth : cropRemoveLength;
        listView.measure(MeasureSpec.makeMeasureSpec(actualWidth,
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(listView.getMeasuredHeight(),
                        MeasureSpec.EXACTLY));
        leftShadow.measure(MeasureSpec.makeMeasureSpec((int) leftPos,
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(leftShadow.getMeasuredHeight(),
                        MeasureSpec.EXACTLY));
        // The right shade runs from the right handle, less half a handle width, to the strip end,
        // and is floored at 0 when the handle sits past that end.
        int rightShadowWidth = (int) (listView.getMeasuredWidth() - rightPos - measuredWidth / 2);
        if (rightShadowWidth < 0) {
            rightShadowWidth = 0;
        }
        rightShadow.measure(MeasureSpec.makeMeasureSpec(rightShadowWidth,
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rightShadow.getMeasuredHeight(),
                        MeasureSpec.EXACTLY));
        // The progress bar is as wide as all the thumbnails rather than the visible list, so it
        // can move with the scrolled content.
        progressBar.measure(MeasureSpec.makeMeasureSpec(contentWidth,
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(listView.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed on every layout as the view width minus the right handle, capped at
        // contentWidth. The move helpers read it, and it stays 0 until the first layout.
        maxRightPos = right - left - rightCrop.getWidth();
        if (maxRightPos > contentWidth) {
            maxRightPos = contentWidth;
        }

        // Shifting the list by half a handle width centres each handle on the strip edge it marks.
        int leftMargin = leftCrop.getMeasuredWidth() / 2;
        listView.layout(leftMargin, listView.getTop(),
                leftMargin + listView.getMeasuredWidth(),
                listView.getBottom());

        leftCrop.layout((int) leftPos, leftCrop.getTop(),
                (int) leftPos + leftCrop.getWidth(),
                leftCrop.getBottom());

        rightCrop.layout((int) rightPos, rightCrop.getTop(),
                (int) rightPos + rightCrop.getWidth(),
                rightCrop.getBottom());

        int leftShadowLeft = listView.getLeft();
        leftShadow.layout(leftShadowLeft, leftShadow.getTop(),
                leftShadowLeft + leftShadow.getMeasuredWidth(),
                leftShadow.getBottom());

        int rightShadowRealWidth = rightShadow.getMeasuredWidth();
        int rightShadowRight = listView.getRight();
        rightShadow.layout(rightShadowRight - rightShadowRealWidth,
                leftShadow.getTop(),
                rightShadowRight,
                leftShadow.getBottom());

        // Moving the bar left by the list's scroll offset keeps it aligned with the scrolled
        // thumbnails.
        int progressLeft = leftCrop.getMeasuredWidth() / 2 - listView.getCurrentX();
        progressBar.layout(progressLeft, listView.getTop(),
                progressLeft + progressBar.getMeasuredWidth(),
                listView.getBottom());
    }

    /**
     * Converts a handle offset to a fraction of the full strip: a scroll of 200, a pos of 166 and
     * a contentWidth of 1000 give 0.366.
     */
    private double toRatio(float pos) {
        return (listView.getCurrentX() + pos) / contentWidth;
    }

}
