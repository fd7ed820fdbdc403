/*
 * Drives a countdown-then-record screen whose presenter, recorder view and face listener are all
 * given one handler, with handleFragmentMessage dispatching each message number on the main
 * thread. Tapping the camera area opens the camera and schedules face detection 2000 ms later.
 * Message 1001 prepares the recorder in the background while a two-step countdown plays, after
 * which recording starts. Message 1002 stops recording, releases the camera and extracts a
 * thumbnail on a worker thread, whose callback builds a LocalVideo titled from the argument tags
 * plus an audio hashtag. Message 2 then opens the title screen and finishes the activity.
 */
package net.brilano.funvideo.recorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.brilano.video.medialib.MediaApi;
import com.brilano.video.player.WeakHandler;

import java.util.ArrayList;

import net.brilano.funvideo.R;
import net.brilano.funvideo.local.LocalVideo;
import net.brilano.funvideo.utils.HashtagUtils;
import net.brilano.funvideo.utils.ui.Toaster;

public class FreeRecordFragment extends BaseRecordFragment {

    /**
     * When getReferent returns null, the message is dropped.
     */
    static public class MyHandle extends WeakHandler<FreeRecordFragment> {
        public MyHandle(FreeRecordFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            FreeRecordFragment f = getReferent();
            if (f != null) {
                f.handleFragmentMessage(msg);
            }
        }

    }

    /**
     * Only the thumbnail callbacks act. Merge and transcode results do nothing, and a failed
     * thumbnail still moves on to the title screen; the missing file is made again where it is
     * read.
     */
    final MediaApi mediaApi = new MediaApi(new MediaCallbackAdapter() {

        @Override
        public void mergeSuccess() {

        }

        @Override
        public void mergeError() {

        }

        @Override
        public void transcodeSuccess() {

        }

        @Override
        public void transcodeError() {

        }

        @Override
        public void getVideoThumbSuccess(String dstImgPath) {
            // saveVideo runs before message 2 is posted, so localVideo is already set when the
            // handler launches the title screen.
            thumbPath = dstImgPath;
            saveVideo();
            handler.obtainMessage(2).sendToTarget();
        }

        @Override
        public void getVideoThumbError() {
            thumbPath = presenter.getThumbPath();
            saveVideo();
            handler.obtainMessage(2).sendToTarget();
        }

    });

    private Handler handler = null;

    private RecorderView recorderView;

    private ImageView countdownImage;

    /**
     * Set by messages 6 and 7; once true, startCountdown refuses to begin. countingDown blocks a
     * second countdown while one runs. cameraPrepared is written by the background prepare and
     * read when the countdown ends.
     */
    private boolean cameraFailed = false;
    private boolean countingDown = false;
    private boolean cameraPrepared = false;

    private String thumbPath;
    private LocalVideo localVideo;

    /**
     * Read from the "tags" argument that newInstance writes; saveVideo copies it rather than
     * adding to it.
     */
    private ArrayList<String> tags;
    private FaceMeteringListener faceListener;
    private FaceView faceView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _layout = inflater.inflate(R.layout.fragment_free_recorder, container, false);

        Bundle args = getArguments();
        if (args != null) {
            tags = (ArrayList<String>) args.getSerializable("tags");
        }

        // The handler is created before the presenter, face listener and recorder view so that
        // each can be given it.
        handler = new MyHandle(this);

        presenter = new RecorderPresenter(_layout, null, handler);

        // The shared CameraRecorder gets the application context here and loses it in onDestroy.
        CameraRecorder.getInstance().setContext(getActivity().getApplicationContext());

        faceListener = new FaceMeteringListener(getActivity().getApplicationContext(), handler);

        recorderView = (RecorderView) _layout.findViewById(R.id.video);
        recorderView.setHandler(handler);
        countdownImage = (ImageView) _layout.findViewById(R.id.countdown_image);

        faceView = (FaceView) _layout.findViewById(R.id.face_view);

        _layout.findViewById(R.id.camera_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCameraClicked();
            }
        });
        return _layout;
    }

    private void onCameraClicked() {
        // A tap reopens the camera only while nothing is recording; during a recording it just
        // shows a camera-in-use toast.
        if (!CameraRecorder.getInstance().isRecording()) {
            openCamera();
            return;
        }
        Toast.makeText(getActivity().getApplicationContext(), R.string.camera_in_used, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        super.onResume();

        presenter.loadAudio();
    }

    @Override
    public void onPause() {
        super.onPause();

        // A recording camera is given up here; a previewing one goes with RecorderView's surface.
        // releaseCamera also drops queued camera and face messages.
        releaseCamera();

        presenter.resume();

    }

    @Override
    public void onDestroy() {
        CameraRecorder.getInstance().setContext(null);
        super.onDestroy();
    }

    private void startCountdown() {
        // The checks run in order: an active countdown, then a missing or failed camera (with a
        // toast), then an active recording; any of them ends the call.
        if (countingDown) return;

        if (CameraRecorder.getInstance().getCamera() == null || cameraFailed) {
            Toaster.show(R.string.carmera_fail);
            return;
        }

        if (CameraRecorder.getInstance().isRecording()) return;

        // Preparation runs asynchronously, so the countdown starts at once, and finishRecording
        // only records if preparation finished in time.
        prepareRecorder();

        playCountdownAnimation();
    }

    private void stopRecording() {
        // Does nothing unless recording. The finally block makes the thumbnail request run even
        // when releasing the camera throws.
        if (CameraRecorder.getInstance().isRecording()) {
            presenter.tickTimer();
            notifyStop();
            try {
                releaseCamera();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                generateThumb();
            }
        }
    }

    private void generateThumb() {
        // Thumbnail extraction runs on its own thread, and its result arrives through the mediaApi
        // callbacks.
        new Thread() {
            @Override
            public void run() {
                mediaApi.getVideoThumb(presenter.getCacheDir(), presenter.getThumbPath());
            }
        }.start();
    }

    private void releaseCamera() {
        if (CameraRecorder.getInstance().isRecording()) {
            // Face detection is stopped first because it works through the camera that is about to
            // be released.
            stopFaceDetection();
            CameraRecorder.getInstance().releaseCamera();
        }

        // stopRecording calls this before generateThumb, so the message 2 that follows is posted
        // afterwards and survives; a pause while that message is still queued removes it.
        handler.removeMessages(2);
        handler.removeMessages(4);
        handler.removeMessages(5);
        handler.removeMessages(6);
        handler.removeMessages(7);
    }

    private void openCamera() {
        // Any open camera is released first, then reopened and its preview started; message 5
        // starts face detection 2000 ms later.
        stopFaceDetection();
        CameraRecorder.getInstance().releaseCamera();
        CameraRecorder.getInstance().openCameraFacing(recorderView.cameraCallback, !CameraRecorder.getInstance().backCamera);
        CameraRecorder.getInstance().startPreview(recorderView.getSurfaceHolder(), 1.333f, null);
        handler.sendEmptyMessageDelayed(5, 2000);
    }

    private void startFaceDetection() {
        try {
            Camera.Parameters params = CameraRecorder.getInstance().getParameters();

            // Detection starts only when the camera reports support for at least one face; any
            // exception is printed and ignored.
            if (params.getMaxNumDetectedFaces() > 0) {
                if (params.isAutoWhiteBalanceLockSupported()) {
                    params.setAutoWhiteBalanceLock(true);
                }
                if (faceView != null) {
                    faceView.clearFaces();
                    faceView.setVisibility(View.VISIBLE);
                }
                CameraRecorder.getInstance().getCamera().setFaceDetectionListener(faceListener);
                CameraRecorder.getInstance().getCamera().startFaceDetection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopFaceDetection() {
        // The overlay is cleared before the camera calls, so it empties even if they throw.
        faceView.clearFaces();
        try {
            Camera.Parameters params = CameraRecorder.getInstance().getParameters();
            if (params.getMaxNumDetectedFaces() > 0) {
                CameraRecorder.getInstance().getCamera().setFaceDetectionListener(null);

                CameraRecorder.getInstance().getCamera().stopFaceDetection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isActivityAlive() {
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return false;
        }
        return true;
    }

    private void handleFragmentMessage(Message msg) {
        // Messages that arrive after the activity is gone or finishing, or after the fragment is
        // detached, are ignored so no dead UI is touched.
        if (!isActivityAlive()) {
            return;
        }

        switch (msg.what) {
            case 8: // camera error
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.camera_error_title)
                        .setMessage(R.string.camera_error_msg)
                        .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

                break;
            case 7: // camera forbidden
                cameraFailed = true;
                Toaster.show(R.string.camera_forbidden);
                presenter.resetUI();
                break;

            case 6: // camera failed
                cameraFailed = true;
                Toaster.show(R.string.carmera_fail);
                presenter.resetUI();
                break;
            case 2: // thumbnail ready, show the title screen
                RecordAddTitleActivity.launchRecordAddTitle(getActivity(), localVideo);
                getActivity().finish();
                break;
            case 1003: // restart camera
                restartCamera();
                break;
            case 1001: // start countdown
                startCountdown();
                break;
            case 1002: // stop recording
                stopRecording();
                break;
            case 4: // faces detected
                // msg.obj must carry a Camera.Face[]; the overlay redraws with those faces.
                Camera.Face[] faces = (Camera.Face[]) msg.obj;
                faceView.setFaces(faces);
                break;
            case 5: // start face detection
                startFaceDetection();
                break;
        }
    }

    private boolean saveVideo() {
        // Builds the video from the cache dir and thumbnail, then titles it from the tags plus the
        // audio hashtag when there is one. For example, tags [fun] with hashtag song give [fun,
        // song], joined by HashtagUtils.joinHashtags. The copy keeps the field's list unchanged
        // across repeated saves. Always returns true.
        localVideo = new LocalVideo(presenter.getCacheDir(), thumbPath);
        localVideo.setAudio(presenter.getRemoteAudio());
        String joinedHash = HashtagUtils.audioToHashtag(localVideo.getAudio());
        ArrayList<String> myTags = new ArrayList<String>(tags);
        if (!TextUtils.isEmpty(joinedHash)) {
            myTags.add(joinedHash);
        }
        String title = HashtagUtils.joinHashtags(myTags, true);
        localVideo.setTitle(title);

        return true;
    }

    protected void prepareRecorder() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the main thread. On failure the camera is released and cameraPrepared
                // is cleared, so finishRecording will not start recording.
                Boolean result = false;

                if (CameraRecorder.getInstance().prepareRecorder(presenter.getCacheDir())) {
                    cameraPrepared = true;
                    result = true;
                } else {
                    CameraRecorder.getInstance().releaseCamera();
                    cameraPrepared = false;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                handlePrepared(result);
            }

            protected void handlePrepared(Boolean result) {
                // onPostExecute runs on the main thread, so the toast and UI reset are made here
                // rather than in doInBackground.
                if (!result) {
                    Toaster.show(R.string.recorder_fail);
                    presenter.resetUI();
                }
            }

        }.execute();
    }

    private void playCountdownAnimation() {
        // The image shows "2" while anim1, anim2 and anim3 play in a chain. The anim3 listener
        // counts its starts: after the first pass it swaps to "1" and reruns the chain, and after
        // the second it starts recording and hides the image. The counter lives in a listener made
        // fresh on each call, so every countdown starts from zero.
        countingDown = true;

        Drawable drawableCount2 = new BadgeDrawable(getActivity(), "2",
                35, 0xCCFFFFFF);

        Drawable drawableCount1 = new BadgeDrawable(getActivity(), "1",
                35, 0xCCFFFFFF);

        drawableCount2.setBounds(0, 0, 48, 48);
        drawableCount1.setBounds(0, 0, 48, 48);

        final Animation anim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.countdown_text1);
        final Animation anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.countdown_text2);
        final Animation anim3 = AnimationUtils.loadAnimation(getActivity(), R.anim.countdown_text3);

        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                countdownImage.startAnimation(anim2);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }
        });

        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                countdownImage.startAnimation(anim3);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }
        });

        anim3.setAnimationListener(new Animation.AnimationListener() {
            int count = 0;

            @Override
            public void onAnimationStart(Animation anim) {
                count++;
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                switch (count) {
                    case 1:
                        countdownImage.setImageDrawable(drawableCount1);
                        countdownImage.startAnimation(anim1);
                        break;

                    case 2:
                        finishRecording();
                        countdownImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }
        });

        countdownImage.setImageDrawable(drawableCount2);
        countdownImage.startAnimation(anim1);
    }

    private void restartCamera() {
        // Follows the same sequence as openCamera but through openCamera with no facing choice,
        // and it also tells the callback that recording stopped. Runtime errors are printed and
        // ignored.
        try {
            stopFaceDetection();
            CameraRecorder.getInstance().releaseCamera();
            CameraRecorder.getInstance().openCamera(recorderView.cameraCallback);
            CameraRecorder.getInstance().startPreview(recorderView.getSurfaceHolder(), 1.333f, null);
            handler.sendEmptyMessageDelayed(5, 2000);
            notifyStop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void finishRecording() {
        // Recording starts only if the background prepare has succeeded by now. countingDown is
        // cleared either way, so a new countdown can begin.
        if (cameraPrepared) {
            CameraRecorder.getInstance().startRecording();
            presenter.setProgress(20000);
            presenter.pauseTimer();
            notifyStart();
        }
        countingDown = false;
    }

    /**
     * Builds the fragment with the tag list that onCreateView reads back.
     */
    public static FreeRecordFragment newInstance(ArrayList<String> tags) {
        FreeRecordFragment fragment = new FreeRecordFragment();
        Bundle args = new Bundle();
        args.putSerializable("tags", tags);
        fragment.setArguments(args);
        return fragment;
    }
}
