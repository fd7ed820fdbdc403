/*
 * Shows the camera preview on a transparent surface and sizes itself to the preview's aspect
 * ratio. Surface callbacks drive the shared CameraRecorder: creation opens the camera, each change
 * restarts the preview and destruction releases it. The preview size arrives through sizeCallback,
 * which triggers a new measure. Camera failures go to the Handler from setHandler as messages 6, 7
 * and 8.
 */
package net.brilano.funvideo.recorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class RecorderView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Handler handler;

    private int videoWidth = 0;
    private int videoHeight = 0;

    public RecorderView(Context context) {
        super(context);
        initHolder();
    }

    public RecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder();
    }

    public RecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHolder();
    }

    @TargetApi(21)
    public RecorderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initHolder();
    }

    private void initHolder() {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CameraRecorder.getInstance()
                .openCamera(cameraCallback);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.holder = holder;
        // An active preview is stopped first so each size or format change restarts it on the
        // current holder.
        if (CameraRecorder.getInstance().isPreviewing()) {
            CameraRecorder.getInstance().stopPreview();
        }
        CameraRecorder.getInstance().startPreview(holder, 1.333f, sizeCallback);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraRecorder.getInstance().releaseCamera();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Until a preview size arrives, the default measure stands. Otherwise the video is fitted
        // inside the given size. For 1080 by 1920 with a 480 by 640 video, the height ratio 0.33
        // does not exceed the width ratio 0.44, so the height becomes 1440 and the view measures
        // 1080 by 1440.
        if (videoHeight > 0 && videoWidth > 0) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if ((float) videoHeight / height > (float) videoWidth / width) {
                width = (int) ((float) height / videoHeight * videoWidth);
            } else {
                height = (int) ((float) width / videoWidth * videoHeight);
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Null until the first surfaceChanged stores the holder.
     */
    public SurfaceHolder getSurfaceHolder() {
        return holder;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The handler must be set through setHandler before the camera reports an error, since these
     * callbacks use it directly.
     */
    public CameraRecorder.RecorderCallback cameraCallback = new CameraRecorder.RecorderCallback() {
        @Override
        public void onCameraDisabled() {
            handler.obtainMessage(6)
                    .sendToTarget();
        }

        @Override
        public void onPermissionDenied() {
            handler.obtainMessage(7)
                    .sendToTarget();
        }

        @Override
        public void onCameraOpened() {

        }

        @Override
        public void onCameraUnavailable() {
            handler.obtainMessage(8)
                    .sendToTarget();
        }
    };

    private CameraRecorder.PreviewSizeListener sizeCallback = new CameraRecorder.PreviewSizeListener() {
        @Override
        public void onPreviewSizeChanged(int width, int height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    };
}
