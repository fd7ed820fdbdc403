/*
 * Measures the GL surface to match a width:height ratio set through setAspectRatio, shrinking one
 * side of the space the parent offers. Until both ratio values are positive, measuring falls back
 * to the default GLSurfaceView behaviour.
 */
package com.brilano.video.cameraFilter.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * GLSurfaceView that measures itself to keep the aspect ratio given to setAspectRatio.
 */
public class AutoFitGLSurfaceView extends GLSurfaceView {
    protected int ratioWidth = 0;
    protected int ratioHeight = 0;

    public AutoFitGLSurfaceView(Context context) {
        super(context);
    }

    public AutoFitGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int width, int height) {
        // Zero is accepted and turns aspect fitting off, because onMeasure only applies the ratio
        // when both values are positive.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        // Stored values only take effect on the next measure pass, which requestLayout schedules.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratioHeight > 0 && ratioWidth > 0) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Keeps the full side that fits and scales the other. For example, ratio 3:4 in
            // 1080x1920 gives 4/1920 < 3/1080, so width stays 1080 and height becomes 1080/3*4 =
            // 1440.
            if ((float) ratioHeight / (float) height > (float) ratioWidth / (float) width) {
                width = (int) ((float) height / (float) ratioHeight * (float) ratioWidth);
            } else {
                height = (int) ((float) width / (float) ratioWidth * ((float) ratioHeight));
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public int getRatioWidth() {
        return ratioWidth;
    }

    public int getRatioHeight() {
        return ratioHeight;
    }
}
