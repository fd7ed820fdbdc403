/*
 * Overlays a marker drawable on each face found by the camera's face detection. setFaces stores
 * the array and clearFaces empties it, and each forces a redraw. On every pass onDraw rebuilds the
 * mapping matrix from the current size and camera id, places the drawable in each mapped face
 * rectangle, then lets the ImageView draw. The matrix always uses a 90-degree rotation and mirrors
 * horizontally only for camera id 1.
 */
package net.brilano.funvideo.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.brilano.funvideo.R;

public class FaceView extends ImageView {

    private Paint paint;
    private Camera.Face[] faces;
    private int cameraId;
    private Matrix matrix = new Matrix();
    private RectF faceRect = new RectF();
    private Drawable drawable = null;
    private Context context;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaint();
        this.context = context;
        drawable = this.getResources().getDrawable(R.drawable.ic_face_found);
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setFaces(Camera.Face[] faces) {
        this.faces = faces;
        this.invalidate();
    }

    public void clearFaces() {
        faces = null;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no faces this returns before super.onDraw, so the view's own image is drawn only
        // while faces are present.
        if (faces == null || faces.length < 1) {
            return;
        }
        boolean isFrontCameraMirrored = false;
        switch (cameraId) {
            case 0: // back
                break;
            case 1: // front
                isFrontCameraMirrored = true;
                break;
            default:
                isFrontCameraMirrored = false;
                break;
        }
        configureMatrix(matrix, isFrontCameraMirrored, 90, this.getWidth(), this.getHeight());
        canvas.save();
        matrix.postRotate(0);
        canvas.rotate(0);

        for (int i = 0; i < faces.length; i++) {
            // faceRect and matrix are reused across faces and frames; each face rect is copied in
            // and then mapped in place.
            faceRect.set(faces[i].rect);
            matrix.mapRect(faceRect);
            drawable.setBounds(Math.round(faceRect.left), Math.round(faceRect.top),
                    Math.round(faceRect.right), Math.round(faceRect.bottom));
            drawable.draw(canvas);
        }

        canvas.restore();

        super.onDraw(canvas);
    }

    private void initPaint() {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int color =  Color.rgb(98, 212, 68);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setAlpha(180);
    }

    // Maps camera face coordinates (-1000..1000) to view coordinates
    private void configureMatrix(Matrix matrix, boolean mirror, int displayOrientation,
                                 int viewWidth, int viewHeight) {
        // Mirror first in camera space, then rotate, scale the 2000-unit range to the view and
        // move the origin to the centre. For a 1080x1440 view without mirror, camera point (1000,
        // 0) rotates to (0, 1000), scales to (0, 720) and lands at (540, 1440), the bottom centre.
        int facingScale = mirror ? -1 : 1;
        matrix.setScale(facingScale, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }
}
