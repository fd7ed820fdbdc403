/*
 * An ImageView that draws its bitmap as a shrinking shape instead of the normal image while a
 * circle-in, dynamic or fence transition is set. The caller supplies the bitmap through
 * setImageBitmap, which makes the paint fill with it, sets the drawing size with setWidth and
 * setHeight, and picks a variant with setDirection. It then drives the animation by calling
 * setDelta, which triggers a redraw. A delta of 0 shows the whole image and larger values shrink
 * the visible region; any other transition, or none, uses ordinary ImageView drawing.
 */
package net.brilano.musicvideo.photo.editvideo.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.brilano.musicvideo.photo.editvideo.transition.CircleInTransition;
import net.brilano.musicvideo.photo.editvideo.transition.DynamicTransition;
import net.brilano.musicvideo.photo.editvideo.transition.FenceTransition;
import net.brilano.musicvideo.photo.editvideo.transition.Transition;

/**
 * this image view support transition to work.
 */
public class CurrentImageView extends ImageView {

    /**
     * Drawing size in pixels, set by the caller and independent of the view's measured size, so
     * both stay 0 until setWidth and setHeight are called.
     */
    private int width;
    private int height;
    private Paint paint;
    private Bitmap bitmap;
    /**
     * Transition progress: at 0 the full shape is drawn, and at 1 the circle radius, the wipe
     * region and every stripe reach zero size.
     */
    private float delta;
    /**
     * Picks the variant. For the wipe, 1 is vertical, 2 is horizontal, and 3 and any other value
     * are the two diagonal cuts. For stripes, 1 and 3 give horizontal bands and the rest vertical
     * ones.
     */
    private int direction;
    private Transition transition;

    public CurrentImageView(Context context) {
        super(context);
        initPaint();
    }

    public CurrentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        delta = 0;
        direction = 1;
    }

    /**
     * This is the only setter that calls invalidate, so set the transition and direction first,
     * then the delta, to see them applied.
     */
    public void setDelta(float delta) {
        this.delta = delta;
        invalidate();
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Wraps the bitmap in a clamped BitmapShader, so the transition shapes are filled with the
     * image at its own pixel size from the top-left corner. The custom drawing depends on this
     * call rather than on the other ways of setting an image.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.bitmap = bm;
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any transition that is not one of these three types falls back to normal image drawing.
        if (transition != null) {
            if (transition instanceof CircleInTransition) {
                drawCircleTransition(canvas);
            } else if (transition instanceof DynamicTransition) {
                drawWipeTransition(canvas);
            } else if (transition instanceof FenceTransition) {
                drawStripesTransition(canvas);
            } else {
                super.onDraw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * The radius runs from the full width at delta 0 down to 0 at delta 1, around the center. For
     * example, width 400 and delta 0.25 give radius 300. The center uses integer division, so an
     * odd size rounds down.
     */
    private void drawCircleTransition(Canvas canvas) {
        float radius = width * (1 - delta);
        canvas.drawCircle(width / 2, height / 2, radius, paint);
    }

    private void drawWipeTransition(Canvas canvas) {
        switch (direction) {
            // Direction 1 trims equal strips from top and bottom. With height 800 and delta 0.5
            // the offset is 200 and the rect spans 200 to 600. Note that height / 2 is integer
            // division done before the multiply.
            case 1: {
                float offset = height / 2 * delta;
                canvas.drawRect(0, offset, width, height - offset, paint);
                break;
            }
            // Direction 2 trims the left and right sides in the same way.
            case 2: {
                float offset = width / 2 * delta;
                canvas.drawRect(offset, 0, width - offset, height, paint);
                break;
            }
            // Direction 3 cuts the top-right and bottom-left corners with triangles whose legs
            // grow with delta, leaving a band along the top-left to bottom-right diagonal.
            case 3: {
                Path p = new Path();
                p.moveTo(0, 0);
                p.lineTo(width * (1 - delta), 0);
                p.lineTo(width, height * delta);
                p.lineTo(width, height);
                p.lineTo(width * delta, height);
                p.lineTo(0, height * (1 - delta));
                p.lineTo(0, 0);
                p.close();
                canvas.drawPath(p, paint);
                break;
            }
            // Any other direction mirrors that, cutting the top-left and bottom-right corners
            // instead.
            default: {
                Path p = new Path();
                p.moveTo(width * delta, 0);
                p.lineTo(width, 0);
                p.lineTo(width, height * (1 - delta));
                p.lineTo(width * (1 - delta), height);
                p.lineTo(0, height);
                p.lineTo(0, height * delta);
                p.close();
                canvas.drawPath(p, paint);
                break;
            }
        }
    }

    /**
     * Draws six bands, each shrinking as delta grows. rectWidth uses integer division before
     * conversion, so height 600 gives 100 per band, and delta 0.5 leaves 0-50, 100-150 and so on.
     * At delta 0 each band reaches 10 pixels further, which also covers the few pixels the
     * division leaves past the last band.
     */
    private void drawStripesTransition(Canvas canvas) {
        int rectCount = 6;
        float rectWidth = (direction == 1 || direction == 3 ? height : width) / rectCount;
        switch (direction) {
            case 1:
                for (int i = 0; i < rectCount; i++) {
                    float bottom = i * rectWidth + rectWidth - delta * rectWidth;
                    if (delta == 0) bottom += 10;
                    canvas.drawRect(0, i * rectWidth, width, bottom, paint);
                }
                break;
            case 2:
                for (int i = 0; i < rectCount; i++) {
                    float right = i * rectWidth + rectWidth - delta * rectWidth;
                    if (delta == 0) right += 10;
                    canvas.drawRect(i * rectWidth, 0, right, height, paint);
                }
                break;
            // Directions 3 and default move the start edge instead of the end, so the bands shrink
            // toward their bottom or right side.
            case 3:
                for (int i = 0; i < rectCount; i++) {
                    float bottom = i * rectWidth + rectWidth;
                    if (delta == 0) bottom += 10;
                    canvas.drawRect(0, i * rectWidth + rectWidth * delta, width, bottom, paint);
                }
                break;
            default:
                for (int i = 0; i < rectCount; i++) {
                    float right = i * rectWidth + rectWidth;
                    if (delta == 0) right += 10;
                    canvas.drawRect(i * rectWidth + rectWidth * delta, 0, right, height, paint);
                }
                break;
        }
    }

    /**
     * Resets progress to 0 and direction to 1 for the new transition but does not redraw; the next
     * setDelta call does.
     */
    public void setTransition(Transition transition) {
        this.transition = transition;
        delta = 0;
        direction = 1;
    }

    /**
     * Must be set before a transition is drawn, because all shape geometry comes from these fields
     * rather than from the view's own size.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
