/*
 * Draws a filled circle with its text cut out as transparent holes. onBoundsChange renders two
 * offscreen bitmaps, a colored circle and a text mask. draw composites them in a saved layer,
 * using DST_OUT so that the text's pixels erase the circle beneath them. Both masks exist only
 * after the first bounds change, so draw needs bounds to have been set first.
 */
package net.brilano.funvideo.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BadgeDrawable extends Drawable {
    private Paint paint;
    private Bitmap circleMask;
    private Bitmap textMask;
    private RectF bounds;

    private String text = "1";
    private int textSize =10 ;
    private int size = 30;
    private int color = 0xFF111111;

    public BadgeDrawable(Context context, String text, int size, int color) {
        paint = new Paint();
        bounds = new RectF();
        float density = context.getResources().getDisplayMetrics().density;
        this.text = text;
        // Text size is size scaled by screen density, so size 12 at density 3 gives 36 px text.
        this.textSize = (int) (density * size);
        this.size = size;
        this.color = color;
        paint.setAntiAlias(true);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Bounds are moved to the origin, so both masks are drawn at 0,0 whatever the drawable's
        // position. A zero width or height makes createBitmap throw, and the masks are rebuilt on
        // every bounds change.
        this.bounds.set(0, 0, bounds.width(), bounds.height());
        circleMask = createCircleMask();
        textMask = createTextMask();
    }

    private Bitmap createCircleMask() {
        int circleSize = (int) bounds.width();
        Bitmap circleMask = Bitmap.createBitmap(circleSize, (int) bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(circleMask);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(color);
        // Center and radius both come from the width with integer halving: width 31 gives center
        // 15 and radius 15.
        maskCanvas.drawCircle(circleSize / 2, circleSize / 2, circleSize / 2, maskPaint);
        return circleMask;
    }

    private Bitmap createTextMask() {
        Bitmap textMask = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(textMask);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFFF00);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // Centers the text box vertically on the bounds: with height 30, fm.top -10 and fm.bottom
        // 3, the box is 13 tall, so its top sits at 8.5 and the baseline at 18.5.
        float baseline = bounds.top + (bounds.bottom - bounds.top - fm.bottom + fm.top) / 2 - fm.top;
        maskCanvas.drawText(text, bounds.left + bounds.centerX(), baseline, textPaint);
        return textMask;
    }

    @Override
    public void draw(Canvas canvas) {
        int layer = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(circleMask, 0f, 0f, paint);
        // With DST_OUT only the text mask's alpha matters, so its yellow never shows. The circle
        // is cleared wherever text was drawn, and the saved layer keeps that clearing from
        // reaching what lies under the badge.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(textMask, 0f, 0f, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(layer);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
