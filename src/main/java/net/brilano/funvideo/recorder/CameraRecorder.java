/*
 * Keeps one shared legacy Camera and MediaRecorder for the whole process and drives the capture
 * lifecycle through them. Callers set a Context, open a camera (device-policy check, app-op check,
 * then the requested facing with a fallback to the other), and start a preview. Starting the
 * preview builds the camcorder profile, picks the preview size, sets focus and display rotation,
 * and stores the holder. prepareRecorder and startRecording rely on that stored size, surface and
 * profile, so they only work after a first-time startPreview. releaseCamera tears everything down,
 * and each facing chosen is saved to AppPreferences for the next construction.
 */
package net.brilano.funvideo.recorder;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.brilano.funvideo.ErrorReporter;
import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.preference.AppPreferences;

public class CameraRecorder {
    /**
     * Created lazily by getInstance, so every caller shares the camera and flags below.
     */
    private static CameraRecorder instance;

    /**
     * Dereferenced by openCameraFacing, startPreview and chooseSize, so setContext must run before
     * any of them.
     */
    private Context context;

    private Camera camera;
    private MediaRecorder mediaRecorder;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by the first-time branch of startPreview; prepareRecorder reuses it as the recording
     * video size.
     */
    private Size previewSize;
    /**
     * Built in startPreview before chooseSize runs, because chooseSize returns null when this is
     * null; prepareRecorder applies it to the recorder.
     */
    private CamcorderProfile camcorderProfile;

    private boolean previewing = false;
    /**
     * Stays -1 until a camera opens; buildCamcorderProfile looks up profiles for this id.
     */
    private int cameraId = -1;
    /**
     * Picks the orientation hint in prepareRecorder and the facing used by openCamera.
     */
    public boolean backCamera = false;
    private boolean recording = false;
    private Camera.Parameters cameraParameters;

    /**
     * The starting facing is the inverse of the stored facing-front flag.
     */
    private CameraRecorder() {
        AppPreferences appPreferences = new AppPreferences(FunVideoApplication.getAppContext());
        backCamera = !appPreferences.isFacingFront().get();
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized CameraRecorder getInstance() {
        if (instance == null) {
            instance = new CameraRecorder();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public interface RecorderCallback {
        void onCameraDisabled();
        void onPermissionDenied();
        void onCameraOpened();
        void onCameraUnavailable();
    }

    public interface PreviewSizeListener {
        void onPreviewSizeChanged(int width, int height);
    }

    /**
     * Reopens with whichever facing was last recorded in backCamera.
     */
    public void openCamera(RecorderCallback cb){
        openCameraFacing(cb, backCamera);
    }

    /**
     * Reports a disabled camera or denied permission through cb and stops there, with no open
     * attempt. Otherwise it makes at most two passes, first with the requested facing and then
     * with the opposite one.
     */
    public void openCameraFacing(RecorderCallback cb, boolean isBackFacing) {
        if (isCameraDisabled()) {
            if (cb != null) {
                cb.onCameraDisabled();
            }
            return;
        }
        if (!hasCameraPermission()) {
            if (cb != null) {
                cb.onPermissionDenied();
            }
            return;
        }
        // Holds the most recent open failure; it is reported only when no camera ends up open.
        RuntimeException ex = null;
        boolean facingBack = isBackFacing;
        CameraInfo cameraInfo = new CameraInfo();
        int cameraCount;
        cameraCount = Camera.getNumberOfCameras();
        // try the requested facing first, then fall back to the other one
        for(int j = 1; j <= 2; j++) {
            // Scans ids in order; the first id of the wanted facing that opens wins, and a failed
            // open moves on to the next id.
            for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                Camera.getCameraInfo(camIdx, cameraInfo);
                if (facingBack && cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                    try {
                        camera = Camera.open(camIdx);
                    } catch (RuntimeException e) {
                        ex = e;
                        ex.printStackTrace();
                        continue;
                    }
                    // Also persists the facing, so a later CameraRecorder starts from the camera
                    // actually opened.
                    setBackCamera(true);
                    cameraId = camIdx;
                    break;
                } else if (!facingBack && cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    try {
                        camera = Camera.open(camIdx);
                    } catch (RuntimeException e) {
                        ex = e;
                        ex.printStackTrace();
                        continue;
                    }
                    setBackCamera(false);
                    cameraId = camIdx;
                    break;
                }
            }
            // Example: a back camera is requested on a front-only device. Pass 1 finds no back id
            // and flips facingBack; pass 2 opens the front camera.
            if(camera != null){
                break;
            } else {
                facingBack = !facingBack;
            }
        }
        // Callbacks fire only for a non-null cb, and the stored exception is reported only on the
        // unavailable path.
        if (cb!=null) {
            if(camera == null) {
                cb.onCameraUnavailable();
                if(ex != null){
                    ErrorReporter.handleException(ex);
                }
            } else {
                cb.onCameraOpened();
            }
        }
    }

    /**
     * A call while a preview is running restarts that preview on the given holder.
     */
    public void startPreview(SurfaceHolder holder,float previewAspectRatio, PreviewSizeListener listener){
        // Restart path: it keeps the existing parameters, size and rotation and only rebinds the
        // display.
        if (previewing) {
            camera.stopPreview();
            try {
                surfaceHolder = holder;
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                // stopPreview already ran, so a failed rebind leaves no preview running.
                previewing = false;
                ErrorReporter.handleException(e);
            }
        }
        else{
            // Without an open camera it returns before touching the listener or the stored holder.
            if (null == camera) {
                previewing = false;
                return;
            }
            // Must come before chooseSize, which returns null without a profile.
            camcorderProfile = buildCamcorderProfile();
            surfaceHolder = holder;
            Display d = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The screen width is passed with mode 0, meaning match on width; in portrait
            // chooseSize flips this to height matching.
            int screenWidth = d.getWidth();
            cameraParameters = camera.getParameters();
            previewSize = chooseSize(cameraParameters.getSupportedPreviewSizes(), screenWidth, 0);
            List<String> focusModes = cameraParameters.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            cameraParameters.setPreviewSize(previewSize.width,previewSize.height);
            // Maps display rotation to preview rotation: ROTATION_0 gives 90, ROTATION_180 gives
            // 270, ROTATION_270 gives 180, and ROTATION_90 keeps the camera default.
            int rotation = display.getRotation();

            if (rotation == Surface.ROTATION_0) {
                camera.setDisplayOrientation(90);
            } else if (rotation == Surface.ROTATION_90) {
                // orientation left unchanged
            } else if (rotation == Surface.ROTATION_180) {
                camera.setDisplayOrientation(270);
            } else if (rotation == Surface.ROTATION_270) {
                camera.setDisplayOrientation(180);
            }
            if(listener != null){
                // Width and height are passed swapped, so a 640x480 preview is reported as (480,
                // 640).
                listener.onPreviewSizeChanged(previewSize.height,previewSize.width);
            }
            try {
                // A rejected parameter set is only reported; the preview still starts with the
                // camera's current settings.
                camera.setParameters(cameraParameters);
            } catch (RuntimeException e) {
                ErrorReporter.handleException(e);
            }

            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                // Set only after startPreview returns, so a failed bind leaves previewing false.
                previewing = true;
            }catch (IOException e) {
                ErrorReporter.handleException(e);
            }

        }
    }

    /**
     * Does nothing unless a camera is open.
     */
    public void releaseCamera(){
        if(null != camera) {
            try{
                // A running recording is stopped before release, which ends the output file. A
                // recorder that was prepared but never started is only released.
                if(recording) {
                    mediaRecorder.stop();
                    mediaRecorder.release();
                    mediaRecorder = null;
                    recording = false;
                } else if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                // An exception in any step is reported and skips the steps after it, including
                // clearing camera.
                stopPreview();
                camera.release();
                camera = null;
            }catch (Exception e){
                ErrorReporter.handleException(e);
            }
        }
    }

    /**
     * With no camera, the resulting exception is caught and reported, and previewing keeps its old
     * value.
     */
    public void stopPreview() {
        try {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }catch (Exception e){
            ErrorReporter.handleException(e);
        }
    }

    /**
     * Returns true only when the recorder is fully prepared. It returns false while recording,
     * with no camera, or when any step throws; the failure path releases the recorder and relocks
     * the camera so preview can continue.
     */
    public boolean prepareRecorder(String fileName){
        if(!recording && camera != null ) {
            try {
                // Unlocking hands camera access to MediaRecorder, which is why the failure path
                // calls lock again.
                camera.unlock();
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setCamera(camera);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                if (camcorderProfile != null) {
                    mediaRecorder.setProfile(camcorderProfile);
                }
                // Set after setProfile so the preview size overrides the profile's frame size;
                // previewSize must come from startPreview.
                mediaRecorder.setVideoSize(this.previewSize.width,this.previewSize.height);
                mediaRecorder.setPreviewDisplay(this.surfaceHolder.getSurface());
                // The back camera gets a 90-degree hint and the front camera 270.
                if(backCamera) {
                    mediaRecorder.setOrientationHint(90);
                }
                else {
                    mediaRecorder.setOrientationHint(270);
                }
                mediaRecorder.setOutputFile(fileName);
                mediaRecorder.prepare();
            } catch (Exception e) {
                ErrorReporter.handleException(e);
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                try {
                    camera.lock();
                } catch (RuntimeException lockEx) {
                    ErrorReporter.handleException(lockEx);
                }
                return false;
            }
            return true;
        }else {
            return false;
        }
    }

    public void startRecording(){
        // Needs a running preview and a prepared recorder; otherwise the call does nothing and
        // recording stays false.
        if(previewing && mediaRecorder != null){
            recording = true;
            mediaRecorder.start();
        }
    }

    public Parameters getParameters() {
        if (camera != null) {
            // Refreshes the cached parameters on every call; returns null when no camera is open.
            cameraParameters = camera.getParameters();
            return cameraParameters;
        } else
            return null;
    }

    public Camera getCamera(){
        return this.camera;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void setBackCamera(boolean isBackCamera) {
        this.backCamera = isBackCamera;
        AppPreferences appPreferences = new AppPreferences(FunVideoApplication.getAppContext());
        // Stored as the inverse because the preference records front-facing.
        appPreferences.isFacingFront().put(!isBackCamera);
    }

    /**
     * Takes the first available of 480P, 720P and QVGA, falling back to QUALITY_HIGH. It then
     * forces H.264 video in an MPEG-4 file with AAC stereo audio at 44100 Hz.
     */
    private CamcorderProfile buildCamcorderProfile() {
        CamcorderProfile result = null;
        if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
            result = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
        } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P)) {
            result = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P);
        } else if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_QVGA)) {
            result = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_QVGA);
        }
        if(result == null){
            result = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
        }
        if(result != null) {
            result.videoCodec = MediaRecorder.VideoEncoder.H264;
            result.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            result.audioCodec = MediaRecorder.AudioEncoder.AAC;
            result.audioChannels = 2;
            result.audioSampleRate = 44100;
        }
        return result;
    }

    /**
     * Returns null without a profile. Pass 1 keeps the last size within 0.1 of the target ratio
     * whose height equals the profile's frame height. Pass 2, only if nothing matched, picks by
     * width (mode 0) or height (mode 1) nearest expectWidth. Pass 3 can override both passes with
     * a supported video size.
     */
    private Size chooseSize(List<Size> sizes, int expectWidth, int mode) {
        Size result = null;
        float minDiffRatio = Float.MAX_VALUE;
        if (camcorderProfile != null) {
            boolean isUserPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            float targetRatio = 4.0f / 3.0f;
            if (isUserPortrait) {
                // Swaps mode 0 and 1, because portrait compares the other dimension.
                mode = Math.abs(mode - 1);
                targetRatio = 3.0f / 4.0f;
            }

            // first try equal to profile height
            for (Size size : sizes) {
                // Uses height/width in portrait and width/height in landscape; for example, 640x480
                // gives 0.75, which is within 0.1 of the portrait target 3/4.
                float diffRatio = Math.abs((isUserPortrait ? (float) size.height / size.width
                        : (float) size.width / size.height) - targetRatio);
                if (diffRatio > 0.1f)
                    continue;
                // Later matches overwrite earlier ones, so the last qualifying size in the list
                // wins.
                if(camcorderProfile.videoFrameHeight == size.height){
                    result = size;
                }
            }

            // otherwise take the size closest to the expected width, capped at each size
            if(result == null) {
                float minDiff = Float.MAX_VALUE;
                for (Size size : sizes) {
                    if (mode == 0) {
                        if (expectWidth > size.width) {
                            // The target shrinks to any smaller size it meets. Example: target
                            // 1080, sizes 1280x720 then 640x480: 1280 gives a difference of 200,
                            // then the target drops to 640 and 640x480 wins with a difference of
                            // 0.
                            expectWidth = size.width;
                        }
                        int diffWidth = Math.abs(size.width - expectWidth);
                        if (diffWidth < minDiff) {
                            minDiff = diffWidth;
                            result = size;
                        }
                    } else if (mode == 1) {
                        if (expectWidth > size.height) {
                            expectWidth = size.height;
                        }
                        int diffHeight = Math.abs(size.height - expectWidth);
                        if (diffHeight < minDiff) {
                            minDiff = diffHeight;
                            result = size;
                        }
                    }
                }
            }
            // Any supported video size whose height equals the profile's frame height replaces the
            // earlier result. Among those, the nearest ratio wins and ties keep the first; a null
            // list skips this pass.
            Parameters cp =  camera.getParameters();
            List<Size> supportedVideoSizes = cp.getSupportedVideoSizes();

            if( supportedVideoSizes!= null) {
                for (Size size : supportedVideoSizes) {
                    float diffRatio = Math.abs((isUserPortrait ? (float) size.height / size.width
                            : (float) size.width / size.height) - targetRatio);
                    if (diffRatio < minDiffRatio) {
                        if (camcorderProfile.videoFrameHeight == size.height) {
                            minDiffRatio = diffRatio;
                            result = size;
                        }
                    }
                }
            }
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean hasCameraPermission() {
        // Below KitKat no op check is made; a reflection failure also counts as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        try {
            // 26 is the hidden AppOpsManager camera operation code
            return isOpAllowed(context, 26);
        } catch(Exception e){
            e.printStackTrace();
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean isOpAllowed(Context context, int op) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Object result = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class)
                .invoke(aom, Integer.valueOf(op), Integer.valueOf(Binder.getCallingUid()), context.getApplicationContext().getPackageName());
        // Only MODE_ALLOWED counts as permitted; ignored and other modes deny.
        return ((Integer) result).intValue() == AppOpsManager.MODE_ALLOWED;
    }

    private boolean isCameraDisabled() {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A null admin component asks whether any admin disables the camera; a missing manager
        // counts as not disabled.
        return devicePolicyManager != null ? devicePolicyManager
                .getCameraDisabled(null) : false;
    }

}
