/*
 * Runs the recording screen: a filtered camera preview, a countdown, start, pause and resume of
 * capture, and merging the recorded clips with the chosen audio into one video. Lifecycle and
 * touch callbacks act on the view directly, while recorder callbacks, merge results and timer
 * events are posted as codes to a weak handler and handled on its thread by handleFragmentMessage.
 * The flags recording, paused, countingDown and merging are shared between those paths and decide
 * which actions are allowed. A finished merge leads to a thumbnail, a LocalVideo with hashtag
 * title, and the title screen.
 */
package net.brilano.funvideo.recorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.brilano.video.cameraFilter.encoder.FrameCallback;
import com.brilano.video.cameraFilter.filter.FilterFactory;
import com.brilano.video.cameraFilter.render.CameraManager;
import com.brilano.video.cameraFilter.widget.CameraSurfaceView;
import com.brilano.video.medialib.MediaApi;
import com.brilano.video.player.WeakHandler;

import java.io.File;
import java.util.ArrayList;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.local.LocalVideo;
import net.brilano.funvideo.preference.AppPreferences;
import net.brilano.funvideo.utils.CommonUtils;
import net.brilano.funvideo.utils.HashtagUtils;
import net.brilano.funvideo.utils.ui.Toaster;
import net.brilano.funvideo.views.ThemeRadioButton;

/**
 * Consumes every touch on the camera preview so that horizontal swipes can step through the filter
 * strip.
 */
public class OpenGLRecordFragment extends BaseRecordFragment implements
        View.OnTouchListener {
    private CameraSurfaceView cameraView;
    private ImageView countdownImage;
    private FaceView faceView;
    /**
     * Also read inside a GL-thread runnable queued by toggleRecording, which uses the value the
     * field holds when that runnable runs.
     */
    private boolean recording = false;
    private boolean paused = false;
    /**
     * True from beginCountdown until finishCountdown; while set, stopping skips
     * presenter.tickTimer and a failed resume does not start a merge.
     */
    private boolean countingDown = false;
    /**
     * Stays true after a successful merge; only mergeError clears it.
     */
    private boolean merging = false;
    private LocalVideo localVideo;
    private ArrayList<String> tags;
    private String thumbPath;
    private ImageView filterButton;
    private RadioGroup filterContainer;
    private HorizontalScrollView filterLayout;
    private float touchDownX, touchDownY, touchUpX, touchUpY;
    /**
     * Position of the selected radio in filterContainer; it is set by the radio click listener and
     * stepped by swipes in onTouch.
     */
    private int filterIndex = 0;
    private Context appContext;
    /**
     * Public so that the presenter and other components can post codes to handleFragmentMessage.
     */
    public Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Every field is set from this view, so the early null return for missing audio leaves
        // them unset.
        View view = inflater.inflate(R.layout.fragment_recorder_opengl, parent, false);
        handler = new MyHandle(this);
        Audio2 audio = null;
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // The keys "music" and "tags" must match those written by newInstance.
            audio = (Audio2) bundle.getSerializable("music");
            tags = (ArrayList<String>) bundle.getSerializable("tags");
        }
        if (audio == null) {
            Toaster.show(R.string.recorder_audio_not_found);
            getActivity().finish();
            // Returning null after finish leaves the fragment with no view.
            return null;
        }

        appContext = view.getContext().getApplicationContext();

        // The presenter receives the handler, so the handler must exist first. Codes 1001–1006 in
        // handleFragmentMessage are never posted in this class.
        presenter = new RecorderPresenter(view, audio, handler);

        cameraView = (CameraSurfaceView) view.findViewById(R.id.video);
        countdownImage = (ImageView) view.findViewById(R.id.countdown_image);
        faceView = (FaceView) view.findViewById(R.id.face_view);
        filterButton = (ImageView) view.findViewById(R.id.recorder_filter);
        // Shown when the view is created and again after a countdown starts; toggleRecording hides
        // it while recording.
        filterButton.setVisibility(View.VISIBLE);
        filterLayout = (HorizontalScrollView) view.findViewById(R.id.record_filter_layout);
        filterContainer = (RadioGroup) view.findViewById(R.id.record_filter_container);

        view.findViewById(R.id.camera_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        setupFilters();
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    setFilterVisible(false);
                } else {
                    setFilterVisible(true);
                }
            }
        });

        cameraView.setLongClickable(true);
        cameraView.setOnTouchListener(this);
        return view;
    }

    /**
     * Switching is blocked only while capture is active and not paused, because the camera is then
     * feeding the encoder.
     */
    private void switchCamera() {
        if (!recording || paused) {
            // camera id 1 is the front camera; store the facing the camera switches to
            boolean facingFront = CameraManager.getInstance().getCameraId() == 1;
            // onResume reads this preference and turns it into camera id 1 or 0, so the facing
            // chosen here is kept after the fragment resumes.
            new AppPreferences(appContext).isFacingFront().put(!facingFront);
            cameraView.requestSwitchCamera();
        } else {
            Toaster.show(R.string.camera_in_used);
        }
    }

    @Override
    protected void onAudioReady(Audio2 audio) {
        presenter.setAudio(audio);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera id must be set before cameraView.onResume, which is the call that opens the
        // preview.
        boolean facingFront = new AppPreferences(appContext).isFacingFront().get();
        CameraManager.getInstance().setCameraId(facingFront ? 1 : 0);
        cameraView.setRecorderCallback(recorderCallback);
        presenter.loadAudio();
        cameraView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callback is removed first so that stopping the recorder below does not post merge or
        // error codes while paused.
        cameraView.setRecorderCallback(null);
        // Drops a merge request that has been posted but not yet handled, so a merge does not
        // start while the fragment is in the background.
        handler.removeMessages(9);
        if (recording) toggleRecording();
        cameraView.onPause();
        presenter.resume();
    }

    @Override
    public void onDestroy() {
        cameraView.releaseHandler();
        super.onDestroy();
    }

    /**
     * Camera-side callbacks that only post handler codes, so all state changes happen in
     * handleFragmentMessage.
     */
    private CameraSurfaceView.RecorderCallback recorderCallback = new CameraSurfaceView.RecorderCallback() {
        @Override
        public void onRecordStateChanged(boolean isFile) {
            // A state change with isFile false posts code 8, which shows the camera error dialog.
            if (!isFile) {
                handler.sendEmptyMessage(8);
            }
        }

        @Override
        public void onRecordPaused(final boolean isRecorderPauseOk) {
            if (!isRecorderPauseOk) {
                handler.sendEmptyMessage(3);
            } else {
                // Code 5 has no case in handleFragmentMessage, so a successful pause posts a
                // message that is ignored.
                handler.sendEmptyMessage(5);
            }
        }

        @Override
        public void onRecordResumed(final boolean isRecorderResumeOk) {
            // A failed resume is taken as the end of capture: code 9 starts the merge only when no
            // countdown, recording or merge is active.
            if (!countingDown && !isRecorderResumeOk && !recording && !merging) {
                handler.sendEmptyMessage(9);
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchUpX = event.getX();
            touchUpY = event.getY();
            // A swipe that moves more than 50 px vertically changes nothing. Otherwise a
            // horizontal move of more than 10 px steps the filter. For example, down at (100,200)
            // and up at (40,210) moves 10 px vertically and 60 px to the left, so the next radio
            // is clicked.
            if ((touchDownY - touchUpY) > 50) {
                //do nothing
            } else if ((touchUpY - touchDownY) > 50) {
                //do nothing
            } else if (touchDownX - touchUpX > 10) { // left
                // The bounds check limits the index to 10; the click goes through the radio
                // listener, which reads the index back from the tag and applies the filter.
                if (filterIndex <= 9)
                    filterContainer.getChildAt(++filterIndex).performClick();
            } else if (touchUpX - touchDownX > 10) { // right
                if (filterIndex >= 1)
                    filterContainer.getChildAt(--filterIndex).performClick();
            }
        }
        return true;
    }

    private void setupFilters() {
        // Runs only on an empty container, so the radios are built once per container.
        if (filterContainer.getChildCount() == 0) {
            String[] recordEffectChoiceNames = getResources().getStringArray(R.array.record_filter);
            int w = CommonUtils.dpToPx(appContext, 5), h = CommonUtils.dpToPx(appContext, 5);
            ThemeRadioButton radio;

            LayoutInflater inflater = LayoutInflater.from(appContext);
            // The icon array sets the radio count; the name array is indexed the same way, so it
            // needs at least as many entries.
            for (int i = 0; i < RecorderIcons.iconIds.length; ++i) {
                radio = (ThemeRadioButton) inflater.inflate(R.layout.view_radio_item, null);
                radio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag stores the loop index, so parsing it gives the radio's position
                        // and the case number used by selectFilter.
                        filterIndex = Integer.parseInt(view.getTag().toString());
                        selectFilter(filterIndex);
                    }
                });
                radio.setCompoundDrawablesWithIntrinsicBounds(0, RecorderIcons.iconIds[i], 0, 0);
                radio.setText(recordEffectChoiceNames[i]);
                radio.setTag(i);

                RadioGroup.LayoutParams p = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams
                        .WRAP_CONTENT);
                p.leftMargin = w;
                p.rightMargin = h;
                filterContainer.addView(radio, p);
            }
            // Selecting radio 0 at startup applies the Normal filter and sets filterIndex to 0.
            filterContainer.getChildAt(0).performClick();
        }
    }

    private void selectFilter(int index) {
        // Radio positions 0 to 10 map to filter types; any other index leaves the current filter
        // unchanged.
        switch (index) {
            case 0: {
                cameraView.getRenderer().setFilterType(FilterFactory.FilterType.Normal);
                break;
            }
            case 1: {
                cameraView.getRenderer().setFilterType(FilterFactory.FilterType.ToneCurveCopper);
                break;
            }
            case 2: {
                cameraView.getRenderer().setFilterType(FilterFactory.FilterType.ToneCurveCinnamon);
                break;
            }
            case 3: {
                cameraView.getRenderer().setFilterType(FilterFactory.FilterType.ToneCurveCanela);
                break;
            }
            case 4: {
                cameraView.getRenderer().setFilterType(FilterFactory.FilterType.ToneCurveChrismas);
                break;
            }
            case 5: {
                cameraView.getRenderer().setFilterType(FilterFactory.FilterType.ToneCurveColdDay);
                break;
            }
            case 6: {
                cameraView.getRenderer().setFilterType(FilterFactory.FilterType.ToneCurveOldDay);
                break;
            }
            case 7: {
                cameraView.getRenderer().setFilterType(FilterFactory.FilterType.ToneCurveVerde);
                break;
            }
            case 8: {
                cameraView.getRenderer().setFilterType(FilterFactory.FilterType.ToneCurveWinter);
                break;
            }
            case 9: {
                cameraView.getRenderer().setFilterType(FilterFactory.FilterType.ToneCurveWine);
                break;
            }
            case 10: {
                cameraView.getRenderer().setFilterType(FilterFactory.FilterType.ToneCurveSweetDay);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The filter strip and the presenter's progress view swap visibility, so only one of them
     * takes the space at a time.
     */
    private void setFilterVisible(boolean visible) {
        if (visible) {
            filterLayout.setVisibility(View.VISIBLE);
            presenter.getProgressView().setVisibility(View.GONE);
        } else {
            filterLayout.setVisibility(View.GONE);
            presenter.getProgressView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * When starting, the frame callback is queued on the GL thread ahead of setGlSupported, so it is
     * in place before frames are recorded.
     */
    private void toggleRecording() {
        if (!recording) {
            // On start, the callback runnable is queued before the setGlSupported runnable below,
            // and the filter strip and its button are hidden.
            presenter.pauseTimer();
            cameraView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Each start creates a new FrameCallback that writes into the presenter's temp
                    // directory at the view's ratio size; 2 << 19 is 1048576, passed as the last
                    // argument.
                    cameraView.getRenderer().setFrameCallback(new FrameCallback(new File(presenter.getTempDir()), cameraView.getRatioWidth(),
                            cameraView
                                    .getRatioHeight(), 2 << 19));
                }
            });
            notifyStart();
            setFilterVisible(false);
            filterButton.setVisibility(View.GONE);
        } else {
            notifyStop();
            // During a countdown the stop comes from beginCountdown, so the timer is not advanced.
            if (!countingDown) presenter.tickTimer();
        }
        // The flag flips on both paths, after the start or stop work above is done.
        recording = !recording;
        cameraView.queueEvent(new Runnable() {
            @Override
            public void run() {
                cameraView.getRenderer().setGlSupported(recording);
            }
        });
    }

    private void pauseRecording() {
        cameraView.setRecorderPause(true);
        paused = true;
        presenter.resumeRecording();
    }

    private void resumeRecording() {
        cameraView.setRecorderPause(false);
        paused = false;
        presenter.pauseRecording();
    }

    /**
     * Stops any active recording before the countdown animation, and shows the filter button again
     * so a filter can be chosen before capture.
     */
    private void beginCountdown() {
        countingDown = true;
        if (recording) toggleRecording();
        filterButton.setVisibility(View.VISIBLE);
    }

    private void mergeVideo() {
        // Set first so a late resume callback cannot post another merge. A failed merge resets
        // it.
        merging = true;
        // The presenter methods are called here on the handler's thread; the three paths are read
        // before the worker thread starts, and the thread uses only those copies.
        presenter.fitRecorderView(cameraView);
        presenter.tickTimer();
        notifyStop();
        final String tempDir = presenter.getTempDir();
        final String audioPath = presenter.getAudioPath();
        final String cacheDir = presenter.getCacheDir();
        new Thread() {
            @Override
            public void run() {
                // Blocks only the worker thread; the results arrive through the
                // MediaCallbackAdapter below.
                mediaApi.merge(tempDir, audioPath, cacheDir);
            }
        }.start();
    }

    /**
     * Chain: merge, then thumbnail, then save info, then code 1 opens the title screen; a thumbnail
     * error goes on without the file. A merge error is only logged, so the screen stays open.
     */
    final MediaApi mediaApi = new MediaApi(new MediaCallbackAdapter() {
        @Override
        public void mergeSuccess() {
            // Builds the thumbnail from the merged output in the cache directory, written to the
            // presenter's thumb path.
            mediaApi.getVideoThumb(presenter.getCacheDir(), presenter.getThumbPath());
        }

        @Override
        public void getVideoThumbSuccess(String thumbPath) {
            Log.d("OpenGLRecordFragment", "get video thumb success: " + thumbPath);
            OpenGLRecordFragment.this.thumbPath = thumbPath;
            saveVideoInfo();
            // Saving comes before code 1 because that handler case passes localVideo to the title
            // screen.
            handler.obtainMessage(1).sendToTarget();
        }

        @Override
        public void getVideoThumbError() {
            Log.d("OpenGLRecordFragment", "get video thumb error");
            // After a thumbnail failure the expected thumb path is still used, so the saved
            // LocalVideo always has a thumbnail path.
            OpenGLRecordFragment.this.thumbPath = presenter.getThumbPath();
            saveVideoInfo();
            handler.obtainMessage(1).sendToTarget();
        }

        @Override
        public void mergeError() {
            Log.d("OpenGLRecordFragment", "merge video error");
            merging = false;
            Toaster.show(R.string.record_video_save_failed);
        }

        @Override
        public void transcodeSuccess() {
        }

        @Override
        public void transcodeError() {
        }
    });

    /**
     * Holds the fragment weakly and drops a message once the referent is gone, so pending messages
     * do not keep the fragment alive.
     */
    public static class MyHandle extends WeakHandler<OpenGLRecordFragment> {

        public MyHandle(OpenGLRecordFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message message) {
            OpenGLRecordFragment activity = this.getReferent();
            if (activity != null) {
                activity.handleFragmentMessage(message);
            }

        }
    }

    private boolean isActive() {
        // Messages are dropped when there is no activity, when it is finishing, or when the
        // fragment is detached, so dialogs and launches never run on a dead screen.
        return getActivity() != null && !getActivity().isFinishing() && !isDetached();
    }

    private void handleFragmentMessage(Message message) {
        if (!isActive()) {
            return;
        }
        switch (message.what) {
            case 1003: {
                beginCountdown();
                break;
            }
            case 1001: {
                startCountdownAnimation();
                break;
            }
            case 1002: {
                toggleRecording();
                break;
            }
            case 1004: {
                toggleRecording();
                break;
            }
            case 1005: {
                pauseRecording();
                break;
            }
            case 1006: {
                resumeRecording();
                break;
            }
            case 1: {
                // localVideo is set by saveVideoInfo just before code 1 is posted.
                RecordAddTitleActivity.launchRecordAddTitle(getActivity(), localVideo);
                getActivity().finish();
                break;
            }
            case 3:
                Toaster.show(R.string.preview_failed);
                // the error dialog is shown as well
            case 8: {
                // Code 8 arrives on its own from onRecordStateChanged, or after code 3 when a
                // pause fails.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(R.string.camera_error_title)
                        .setMessage(R.string.camera_error_msg)
                        .setCancelable(false).
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                Dialog alertDialog = dialogBuilder.create();
                alertDialog.show();
                break;
            }
            case 9: {
                mergeVideo();
                break;
            }
        }
    }

    /**
     * Builds the record of the merged video: the cache directory is its path, the audio comes from
     * the presenter, and the title is the argument tags joined together with the audio hashtag
     * added when one is non-empty. It always returns true.
     */
    private boolean saveVideoInfo() {
        localVideo = new LocalVideo(presenter.getCacheDir(), thumbPath);
        localVideo.setAudio(presenter.getRemoteAudio());

        String audioTag = HashtagUtils.audioToHashtag(localVideo.getAudio());

        // Copied so that appending the audio tag leaves the tags list from the arguments
        // unchanged.
        ArrayList<String> totalTags = new ArrayList<>(tags);

        if (!TextUtils.isEmpty(audioTag)) totalTags.add(audioTag);

        String title = HashtagUtils.joinHashtags(totalTags, true);

        localVideo.setTitle(title);
        return true;
    }

    /**
     * Shows "2" through text1, text2 and text3, then shows "1" through the same three animations;
     * the second end of text3 starts recording.
     */
    private void startCountdownAnimation() {
        final Drawable two = new BadgeDrawable(getActivity(), "2", 35, 0xCCFFFFFF);
        final Drawable one = new BadgeDrawable(getActivity(), "1", 35, 0xCCFFFFFF);

        two.setBounds(0, 0, 48, 48);
        one.setBounds(0, 0, 48, 48);

        final Animation text1Anim = AnimationUtils.loadAnimation(getActivity(), R.anim
                .countdown_text1);
        final Animation text2Anim = AnimationUtils.loadAnimation(getActivity(), R.anim
                .countdown_text2);
        final Animation text3Anim = AnimationUtils.loadAnimation(getActivity(), R.anim
                .countdown_text3);

        text1Anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                countdownImage.startAnimation(text2Anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        text2Anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                countdownImage.startAnimation(text3Anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        text3Anim.setAnimationListener(new Animation.AnimationListener() {
            // Counts the starts of text3, so the first end sees 1 and the second sees 2.
            int count = 0;

            @Override
            public void onAnimationStart(Animation animation) {
                count++;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch (count) {
                    case 1:
                        countdownImage.setImageDrawable(one);
                        countdownImage.startAnimation(text1Anim);
                        break;
                    case 2: {
                        finishCountdown();
                        countdownImage.setVisibility(View.GONE);
                        break;
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        countdownImage.setImageDrawable(two);
        countdownImage.startAnimation(text1Anim);
    }

    private void finishCountdown() {
        // The toggle runs while countingDown is still true, then the flag is cleared.
        toggleRecording();
        countingDown = false;
    }

    /**
     * Puts the audio and tags under the keys that onCreateView reads; onCreateView closes the
     * activity if the audio is missing.
     */
    public static OpenGLRecordFragment newInstance(Audio2 audio, ArrayList<String>
            tags) {
        OpenGLRecordFragment f = new OpenGLRecordFragment();
        Bundle b = new Bundle();
        b.putSerializable("music", audio);
        b.putSerializable("tags", tags);
        f.setArguments(b);
        return f;
    }
}
