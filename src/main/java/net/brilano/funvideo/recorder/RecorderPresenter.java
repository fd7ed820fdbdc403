/*
 * Drives the recording screen around an optional audio track. The constructor finds the views and
 * builds output paths. loadAudio then picks either free recording with fixed time limits or, for a
 * track, shows a spinner while a local file is prepared or remote metadata and the file are
 * fetched, after which SafeVideoPlayer plays it. Button clicks reach RecordUIState, which forwards
 * them to the presenter, where they post numbered messages to the supplied Handler rather than
 * recording directly. Public methods such as pauseTimer, resumeRecording and pauseRecording change
 * the RecordTime, player, progress view and buttons together, and the recording flag decides what
 * the start button does next.
 */
package net.brilano.funvideo.recorder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.brilano.video.player.PlayerControl;
import com.brilano.video.player.PlayerError;

import net.brilano.funvideo.BuildCompat;
import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.api.beans.v2.LocalAudio;
import net.brilano.funvideo.external.video.ExternalVideoActivity;
import net.brilano.funvideo.player.SafeVideoPlayer;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.storage.DownloadTask;
import net.brilano.funvideo.storage.StoragePaths;
import net.brilano.funvideo.utils.CommonUtils;
import net.brilano.funvideo.utils.ui.Toaster;
import net.brilano.musicvideo.views.FunProgressView;

public class RecorderPresenter {
    private View v;
    private String cacheDir;
    private String tempDir = "";
    private String thumbPath;
    private SafeVideoPlayer audioPlayer;
    private ImageView rotateButton;
    private DelayedRequest audioInfoRequest;
    private DownloadTask audioDownload;
    /**
     * True from resumeRecording until the next pauseRecording, stopRecording or restartRecording;
     * while set, a start click calls resumeOnClick instead of startRecording.
     */
    private boolean recording = false;
    /**
     * Metadata fetched for non-local audio; null means no fetch has succeeded yet, which
     * downloadAudio uses to choose its phase.
     */
    private Audio2 remoteAudio;
    private Audio2 audio;
    private DownloadTask waveformTask;

    private FunProgressView progressView;
    private ProgressWheel progressWheel;
    private RecordTime recordTime;
    private Handler handler;
    private RecordUIState uiState;
    /**
     * Number of failed metadata fetches for the current audio, reset to 0 by setAudio.
     */
    private long retryCount;

    /**
     * Owns the control buttons and the loading spinner, sets their visibility for each screen
     * state and turns clicks into presenter calls. As an inner class it also reads the outer view
     * v.
     */
    public class RecordUIState implements View.OnClickListener {
        private ImageView startButton, stopButton, loadingView;
        private ImageView pauseButton, doneButton, externalVideosButton;
        private View restartButton;
        private RecorderPresenter presenter;
        private ValueAnimator showAnimator;
        private ValueAnimator hideAnimator;

        public RecordUIState(RecorderPresenter presenter) {
            this.presenter = presenter;
            initViews();
        }

        private void initViews() {
            restartButton = v.findViewById(R.id.restart);
            startButton = (ImageView) v.findViewById(R.id.start);
            stopButton = (ImageView) v.findViewById(R.id.stop);
            loadingView = (ImageView) v.findViewById(R.id.record_loading);
            pauseButton = (ImageView) v.findViewById(R.id.pause);
            doneButton = (ImageView) v.findViewById(R.id.recorder_done);
            externalVideosButton = (ImageView) v.findViewById(R.id.external_videos);

            startButton.setOnClickListener(this);
            stopButton.setOnClickListener(this);
            restartButton.setOnClickListener(this);
            pauseButton.setOnClickListener(this);
            doneButton.setOnClickListener(this);
            externalVideosButton.setOnClickListener(this);
        }

        public void showRecordingUI() {
            // Resets the scale and alpha left by showStoppedUI's fade so the spinner reappears at
            // full size and opacity.
            loadingView.setRotation(0);
            loadingView.setScaleX(1f);
            loadingView.setScaleY(1f);
            loadingView.setAlpha(1f);
            loadingView.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.INVISIBLE);
            stopButton.setVisibility(View.INVISIBLE);
            pauseButton.setVisibility(View.INVISIBLE);
            doneButton.setVisibility(View.INVISIBLE);
            externalVideosButton.setVisibility(View.VISIBLE);
            restartButton.setVisibility(View.GONE);

            // Cancelling first keeps two spin animators from driving the same view at once.
            cancelAnimation();
            // Spins the loading view a full turn every 500 ms, repeating until cancelAnimation.
            showAnimator = ValueAnimator.ofFloat(0, 360);
            showAnimator.setInterpolator(new LinearInterpolator());
            showAnimator.setDuration(500);
            showAnimator.setRepeatCount(ValueAnimator.INFINITE);
            showAnimator.setRepeatMode(ValueAnimator.RESTART);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    loadingView.setRotation(value);
                }
            });
            showAnimator.start();
        }

        public void showStoppedUI() {
            cancelAnimation();
            startButton.setVisibility(View.VISIBLE);
            startButton.setAlpha(1f);
            stopButton.setVisibility(View.INVISIBLE);
            pauseButton.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            restartButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            externalVideosButton.setVisibility(View.VISIBLE);

            // Cross-fades from the spinner to the start button over 200 ms while the spinner
            // shrinks from 1 to 0.7.
            hideAnimator = ValueAnimator.ofFloat(1f, 0.7f);
            hideAnimator.setInterpolator(new LinearInterpolator());
            hideAnimator.setDuration(200);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    loadingView.setScaleX(value);
                    loadingView.setScaleY(value);
                    // Maps the 1 to 0.7 scale onto 0.7 to 1: at the start the spinner alpha is 0.3
                    // and the start button's 0.7, and at the end they are 0 and 1.
                    value = 1f - (value - 0.7f);
                    loadingView.setAlpha(1f - value);
                    startButton.setAlpha(value);
                }
            });
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the spinner once it has faded; its spin was already cancelled at the
                    // top of showStoppedUI.
                    loadingView.setVisibility(View.INVISIBLE);
                    cancelAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            hideAnimator.start();
        }

        public void showPausedUI() {
            startButton.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.GONE);
            restartButton.setVisibility(View.VISIBLE);
            externalVideosButton.setVisibility(View.GONE);

            // On a modern device with audio, done and pause are shown and stop is hidden;
            // otherwise stop is the only one of the three left visible.
            int visibility = BuildCompat.isModernDevice() && presenter.audio != null ? View.VISIBLE : View.GONE;
            doneButton.setVisibility(visibility);
            visibility = BuildCompat.isModernDevice() && presenter.audio != null ? View.VISIBLE : View.INVISIBLE;
            pauseButton.setVisibility(visibility);
            visibility = BuildCompat.isModernDevice() && presenter.audio != null ? View.INVISIBLE : View.VISIBLE;
            stopButton.setVisibility(visibility);
        }

        public void showDoneUI() {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.INVISIBLE);
            pauseButton.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.GONE);
            restartButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            externalVideosButton.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.external_videos:
                    ExternalVideoActivity.start(RecorderPresenter.this.v.getContext());
                    break;
                case R.id.restart:
                    presenter.restartRecording();
                    break;
                case R.id.start:
                    // The recording flag makes the same start button act as either a first start
                    // or a resume.
                    if (!presenter.recording) {
                        presenter.startRecording();
                    } else {
                        presenter.resumeOnClick();
                    }
                    break;
                case R.id.stop:
                case R.id.recorder_done:
                    presenter.stopRecording();
                    break;
                case R.id.pause:
                    presenter.pauseOnClick();
                    break;
            }
        }

        /**
         * Stops only the spin animator; a fade running from showStoppedUI is left to finish.
         */
        public void cancelAnimation() {
            if (showAnimator != null) {
                showAnimator.cancel();
                showAnimator = null;
            }
        }
    }

    public RecorderPresenter(View view, Audio2 audio, Handler handler) {
        this.v = view;
        this.audio = audio;
        this.handler = handler;
        recordTime = new RecordTime();
        uiState = new RecordUIState(this);
        // The paths are set once per presenter, and the thumbnail name is created here, so every
        // take from this presenter uses the same thumbPath.
        tempDir = RecordingPaths.newVideoPath();
        cacheDir = RecordingPaths.tempVideoPath();
        thumbPath = RecordingPaths.photoPath(CommonUtils.createFileName());

        progressView = (FunProgressView) v.findViewById(R.id.progress_view);
        progressWheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);
        rotateButton = (ImageView) v.findViewById(R.id.camera_rotate);
    }

    private void animateRotateButton() {
        // Waits 2 s, then plays three turns in sequence, 1300 ms in all: 0 to 360 degrees, 0 to
        // -180, then 0 to 180. Each turn starts from 0, so the button snaps back between steps.
        // new Handler() binds to the calling thread's Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(rotateButton,
                        "rotation", 0f, 360).setDuration(500);
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(rotateButton,
                        "rotation", 0f, -180).setDuration(300);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(rotateButton,
                        "rotation", 0f, 180).setDuration(500);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playSequentially(animator, animator1, animator2);
                animatorSet.start();
            }
        }, 2000);
    }

    /**
     * With no audio the user records freely: the waveform is hidden, and RecordTime gets a minimum
     * duration of 3 s and a maximum of 20 s, which stops recording. With audio, the spinner shows
     * until the local file is prepared or the remote one is downloaded.
     */
    public void loadAudio() {
        if (audio == null) {
            uiState.showStoppedUI();
            updateProgressView("");
            recordTime.setMinDuration(3000L);
            recordTime.setMaxDuration(20000L);
            recordTime.setListener(new RecordTime.RecordTimeListener() {
                @Override
                public void onMinDurationReached() {
                }

                @Override
                public void onMaxDurationReached() {
                    stopRecording();
                }
            });
            animateRotateButton();
        } else {
            // With audio, the spinner stays up until playLocalAudio swaps in the stopped UI.
            uiState.showRecordingUI();
            updateProgressView(audio.getWaveform());
            // The waveform download runs alongside the audio and only sets the progress view's
            // background.
            if (!TextUtils.isEmpty(audio.getWaveform()))
                loadWaveform(audio.getWaveform());
            if (audio instanceof LocalAudio)
                playLocalAudio();
            else
                downloadAudio(audio);
        }
    }

    public void setProgress(int progress) {
        // The value is passed as the second setDuration argument, with the same 1f first argument
        // that onStarted uses.
        progressView.setDuration(1f, progress);
    }

    /**
     * The old player, waveform and downloads are released before switching. remoteAudio and
     * retryCount are cleared so the new audio's metadata is fetched with a fresh retry budget.
     */
    public void setAudio(Audio2 audio) {
        resetPlayback();
        this.audio = audio;
        this.remoteAudio = null;
        retryCount = 0;
        loadAudio();
    }

    private void resetPlayback() {
        releaseAudioPlayer();
        releaseWaveform();
        releaseDownloads();
    }

    public void resume() {
        // Shows the spinner and releases the player, waveform and downloads; nothing here loads
        // audio again.
        resetUI();
        resetPlayback();
    }

    private void updateProgressView(String waveform) {
        if (!TextUtils.isEmpty(waveform)) {
            progressView.showWaveform();
        } else {
            progressView.hideWaveform();
        }
    }

    private void loadWaveform(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Downloads without overwriting an existing file, then gives the saved file's path to
            // the progress view as its seek background.
            waveformTask = new DownloadTask.DownloadTaskBuilder()
                    .setUrl(url)
                    .setOverwrite(false)
                    .setName(StoragePaths.getInstance().getMusicDir())
                    .setListener(new DownloadTask.NoOpListener() {
                        @Override
                        public void onSuccess() {
                            String waveformPath = waveformTask.getSavePath();
                            progressView.setSeekBackground(waveformPath);
                        }
                    })
                    .build();
            waveformTask.start();
        }
    }

    public void releaseWaveform() {
        if (waveformTask != null) {
            waveformTask.cancel();
            waveformTask = null;
        }
    }

    /**
     * Works in two phases. While remoteAudio is null, it fetches the audio's metadata and calls
     * itself again with the result. Once remoteAudio is set, it downloads the file that remoteAudio
     * points to and then prepares playback.
     */
    private void downloadAudio(final Audio2 target) {
        if (remoteAudio == null) {
            audioInfoRequest = ApiRequests.getAudio(target.getUri(), new ApiRequest.CompletionListener() {
                @Override
                public void onComplete(ApiRequest request, ApiResponse response) {
                    // Cleared first so that releaseDownloads won't cancel a request that has
                    // already finished.
                    audioInfoRequest = null;
                    if (response.isValid()) {
                        remoteAudio = (Audio2) response.getBody();
                        downloadAudio(target);
                    } else {
                        // Retries run at once with no delay. On the first and second failures
                        // retryCount becomes 1 and 2 and the fetch is retried; on the third it
                        // becomes 3 and the error shows, so at most three requests go out per
                        // setAudio.
                        retryCount++;
                        // 2 times at most
                        if (retryCount < 3) {
                            downloadAudio(target);
                        } else {
                            showDownloadError();
                        }
                    }
                }
            });
            audioInfoRequest.execute();
        } else {
            // Without a download URL there is nothing to fetch, so the error shows and no task is
            // created.
            if (remoteAudio.getDownloadUrl() == null) {
                showDownloadError();
                return;
            }
            audioDownload = DownloadTask.DownloadTaskBuilder.forAudio(remoteAudio)
                    .setListener(new DownloadTask.AudioTimingListener() {
                        @Override
                        public void onFailure() {
                            super.onFailure();
                            showDownloadError();
                        }

                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            // The downloaded file is then played the same way as a local one, with
                            // its path read from audioDownload by getAudioPath.
                            playLocalAudio();
                        }
                    })
                    .build();
            audioDownload.start();
        }
    }

    private void playLocalAudio() {
        // Local audio and finished downloads both end here, which replaces the spinner with the
        // start button.
        uiState.showStoppedUI();
        animateRotateButton();
        prepareAudioPlayer(getAudioPath());
    }

    private void releaseDownloads() {
        if (audioInfoRequest != null) {
            audioInfoRequest.cancel();
            audioInfoRequest = null;
        }
        if (audioDownload != null) {
            audioDownload.cancel();
            audioDownload = null;
        }
    }

    /**
     * For remote audio this reads audioDownload's path, so it is valid only once a download has
     * been started. audioDownload is null before that and after releaseDownloads.
     */
    public String getAudioPath() {
        if (audio instanceof LocalAudio) {
            return audio.getAudioFile().getUri();
        }
        return audioDownload.getSavePath();
    }

    private void showDownloadError() {
        Toast.makeText(FunVideoApplication.getAppContext(), R.string.download_music_fail, Toast.LENGTH_LONG).show();
    }

    private void prepareAudioPlayer(String path) {
        // Does nothing while a player already exists or the path is null, so callers must release
        // the player before building a new one.
        if (audioPlayer == null && path != null) {
            PlayerControl control = new PlayerControl() {
                long durationMs;

                @Override
                public void onStarted(long durationMs) {
                    // Stored durations are raised to at least 500 ms, and the progress view is
                    // capped at 20000 ms. onStarted(200) stores 500; onStarted(30000) stores 30000
                    // but shows 20000.
                    if (durationMs < 500L) {
                        durationMs = 500L;
                    }
                    this.durationMs = durationMs;
                    if (durationMs <= 20000L) {
                        progressView.setDuration(1f, (int) durationMs);
                    } else {
                        progressView.setDuration(1f, 20000);
                    }
                }

                @Override
                public void onPaused(float ratio) {
                }

                @Override
                public void onStopped() {
                    progressView.setProgress(0);
                }

                @Override
                public void onCompleted(PlayerError player) {
                    // Removing before sending keeps at most one 1004 message queued. The other
                    // message senders in this class follow the same pattern.
                    handler.removeMessages(1004);
                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onProgress(float ratio) {
                    // Long tracks end early. For a track of 25 s or more, playback is cut at two
                    // thirds and the player is released; for a 30000 ms track that is near 20100
                    // ms, just past the 20000 ms cap shown by the progress view.
                    if (this.durationMs >= 25 * 1000 && ratio >= 0.67) {
                        handler.removeMessages(1004);
                        handler.sendEmptyMessage(1004);
                        audioPlayer.release();
                    }
                }

                @Override
                public void onOpenFailed() {
                }

                @Override
                public void onPlaybackError() {
                }
            };
            audioPlayer = new SafeVideoPlayer(v, null, path, -1, control);
        }
    }

    private void restartRecording() {
        // A restart is refused with a toast until RecordTime reports that enough has been
        // recorded.
        if (!recordTime.hasRecordedEnough()) {
            Toaster.show(R.string.record_cancel_too_fast);
            return;
        }
        try {
            recording = false;
            progressView.setProgress(0);
            // Releasing and preparing again gives a new player for the same audio path; with no
            // player, no player is created.
            if (audioPlayer != null) {
                releaseAudioPlayer();
                prepareAudioPlayer(getAudioPath());
            }
            handler.removeMessages(1003);
            handler.sendEmptyMessage(1003);
            uiState.showStoppedUI();
            startTimer();
        } catch (RuntimeException re) {
            re.printStackTrace();
        }
    }

    private void startRecording() {
        handler.removeMessages(1001);
        handler.sendEmptyMessage(1001);
    }

    private void pauseOnClick() {
        // Pause and resume messages are posted only when RecordTime allows the change.
        if (recordTime.canPause()) {
            handler.removeMessages(1005);
            handler.sendEmptyMessage(1005);
        }
    }

    private void resumeOnClick() {
        if (recordTime.canResume()) {
            handler.removeMessages(1006);
            handler.sendEmptyMessage(1006);
        }
    }

    public void releaseAudioPlayer() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer.destroy();
            audioPlayer = null;
        }
    }

    public void stopRecording() {

        // Below RecordTime's minimum only a toast shows and nothing is stopped. In free mode,
        // onMaxDurationReached also reaches this method.
        if (recordTime.isAboveMinimum()) {
            recording = false;
            handler.removeMessages(1002);
            handler.sendEmptyMessage(1002);
            try {
                // Exceptions from releasing are printed so the stopped UI is still shown.
                releaseAudioPlayer();
            } catch (Exception e) {
                e.printStackTrace();
            }

            uiState.showStoppedUI();
        } else {
            Toaster.show(R.string.record_too_short);
        }
    }

    public String getTempDir() {
        return tempDir;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public Audio2 getRemoteAudio() {
        return remoteAudio;
    }

    public void fitRecorderView(View holder) {
        // Sizes the progress wheel to the holder's current width and height, which are 0 if the
        // holder has not been laid out yet.
        ViewGroup.LayoutParams params = progressWheel.getLayoutParams();
        params.height = holder.getHeight();
        params.width = holder.getWidth();

        View view = v.findViewById(R.id.recorder_view);
        view.setVisibility(View.GONE);
    }

    public RecordTime getRecordTime() {
        return recordTime;
    }

    public void resetUI() {
        progressView.setProgress(0);
        uiState.showRecordingUI();
    }

    public void pauseTimer() {
        // Starts RecordTime, starts audio playback through play(false) and shows the pause and
        // done controls or the stop control.
        recordTime.start();
        if (audioPlayer != null) {
            audioPlayer.play(false);
        }
        uiState.showPausedUI();
    }

    public void tickTimer() {
        recordTime.stop();
    }

    public void resumeRecording() {
        // Pauses the timer, player and progress, shows the start and done controls, and sets
        // recording so the next start click resumes.
        recordTime.pause();
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        uiState.showDoneUI();
        progressView.pauseProgress();
        recording = true;
    }

    public void pauseRecording() {
        // Resumes the timer, player and progress and clears recording, undoing resumeRecording
        // step for step.
        recordTime.resume();
        if (audioPlayer != null) {
            audioPlayer.resume();
        }
        uiState.showPausedUI();
        progressView.resumeProgress();
        recording = false;
    }

    public void startTimer() {
        // Only clears RecordTime's record; restartRecording calls it as its last step.
        recordTime.clearRecord();
    }

    public FunProgressView getProgressView() {
        return progressView;
    }
}
