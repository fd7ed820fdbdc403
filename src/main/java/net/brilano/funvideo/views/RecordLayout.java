/*
 * Lays out exactly three children: a top view sized to its content, a bottom view that takes the
 * remaining height, and an overlay pinned to the bottom edge of the top view. The children are
 * captured after inflation in XML order, and both measuring and layout rely on those three
 * references being set.
 */
package net.brilano.funvideo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class RecordLayout extends FrameLayout {

    private View topView;
    private View overlayView;
    private View bottomView;

    public RecordLayout(Context context) {
        super(context);
    }

    public RecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordLayout(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public RecordLayout(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Any other child count throws, so the XML must declare top, overlay and bottom in that
        // order.
        if (getChildCount() != 3) {
            throw new RuntimeException("Only support 3 children.");
        }

        topView = getChildAt(0);
        overlayView = getChildAt(1);
        bottomView = getChildAt(2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top view takes what it needs, the bottom view fills the rest,
        // and the overlay is placed over the lower part of the top view.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The spec mode is ignored, so this layout always reports the full size it was offered.
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int widthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        topView.measure(widthSpec,
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        int height = topView.getMeasuredHeight();
        // For example, with 1000 px offered and the top view measuring 600, the bottom view gets
        // exactly 400.
        bottomView.measure(widthSpec, MeasureSpec.makeMeasureSpec(h - height, MeasureSpec.EXACTLY));

        // The overlay may be at most as tall as the top view, so it never reaches above it.
        overlayView.measure(widthSpec,
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        topView.layout(0, 0, right - left, topView.getMeasuredHeight());
        // Continuing the example, an overlay that measures 100 occupies 500 to 600, covering the
        // lower part of the top view.
        overlayView.layout(0, topView.getMeasuredHeight() - overlayView.getMeasuredHeight(), right - left, topView.getMeasuredHeight());
        bottomView.layout(0, topView.getMeasuredHeight(), right - left, bottom - top);
    }
}
