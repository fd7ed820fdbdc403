package com.brilano.video.cameraFilter.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.brilano.video.cameraFilter.widget.CameraSurfaceView;

/**
 * Process-wide holder of the open android.hardware.Camera that feeds the GL preview. A camera that
 * can't be opened is reported as onRecordStateChanged(false) to the recorder callback.
 */
public class CameraManager {

    public interface PreviewCallback {
        void onPreviewSizeChanged(int width, int height);
    }

    private static final CameraManager INSTANCE = new CameraManager();

    private Camera camera;
    private int cameraId;
    private PreviewCallback previewCallback;
    private CameraSurfaceView.RecorderCallback recorderCallback;

    public static CameraManager getInstance() {
        return INSTANCE;
    }

    public void setPreviewCallback(PreviewCallback callback) {
        this.previewCallback = callback;
    }

    public void setRecorderCallback(CameraSurfaceView.RecorderCallback callback) {
        this.recorderCallback = callback;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Camera.CameraInfo facing of the selected camera: 1 front, 0 back.
     */
    public int getCameraFacing() {
        if (cameraId >= Camera.getNumberOfCameras()) {
            return Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing;
    }

    /**
     * Selects the first camera facing the wanted way; the selection stays if there is none.
     */
    public void setUseFrontCamera(boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                cameraId = id;
                return;
            }
        }
    }

    /**
     * Opens the selected camera onto the texture, with the preview size chosen for reserve (see
     * CameraSizes.chooseSize).
     */
    public synchronized void openCamera(SurfaceTexture texture, Context context, int reserve) {
        releaseCamera();
        try {
            camera = Camera.open(cameraId);
            camera.setPreviewTexture(texture);
            Camera.Size size = CameraSizes.chooseSize(context, 0, camera.getParameters().getSupportedPreviewSizes(), reserve);
            if (size != null) {
                setPreviewSize(size);
            }
        } catch (Exception e) {
            releaseCamera();
            if (recorderCallback != null) {
                recorderCallback.onRecordStateChanged(false);
            }
        }
    }

    /**
     * Null while no camera is open.
     */
    public synchronized Camera.Parameters getParameters() {
        return camera == null ? null : camera.getParameters();
    }

    /**
     * Applies the size and reports it turned to portrait (height first) to the preview callback.
     */
    public synchronized void setPreviewSize(Camera.Size size) {
        if (camera == null || size == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size.width, size.height);
        camera.setParameters(parameters);
        if (previewCallback != null) {
            previewCallback.onPreviewSizeChanged(size.height, size.width);
        }
    }

    public synchronized void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public synchronized void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
