/*
 * Screen for picking a segment of at most 30 seconds from a video passed in the intent, previewing
 * it with optional picked music, and turning it into frames for the effect screen. loadVideo reads
 * the video, sets a blurred thumbnail background and loads the media info that sets the first
 * selection. The preview runs from onResume to onPause, and trim-bar callbacks keep startSeconds
 * and endSeconds current. Next extracts frames for that range, takes audio from the picked song or
 * from the video's own track, stores everything in EffectManager and opens EffectActivity.
 */
package net.brilano.musicvideo.funimate.trim;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirovik.videorecorder.bitmaprecorder.data.frames.Frame;
import com.prirovik.videorecorder.bitmaprecorder.extractor.FramesExtractor;
import com.prirovik.zenutilis.IoUtils;
import com.prirovik.zenutilis.log.ErrorLogger;
import com.brilano.video.medialib.MediaApi;
import com.brilano.video.medialib.MediaInfo;
import com.brilano.video.medialib.Mp4Convertor;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.musicvideo.MediaStorage;
import net.brilano.musicvideo.api.beans.Audio;
import net.brilano.musicvideo.api.beans.MyVideo;
import net.brilano.musicvideo.api.beans.TypedData;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.musicvideo.effect.EffectActivity;
import net.brilano.musicvideo.effect.data.EffectManager;
import net.brilano.musicvideo.funimate.trim.helpers.ImageBlurUtil;
import net.brilano.musicvideo.funimate.trim.helpers.TrimPreviewController;
import net.brilano.musicvideo.funimate.trim.widgets.VideoTrimView;
import net.brilano.musicvideo.funimate.trim.widgets.VideoTrimView_;
import net.brilano.musicvideo.music.MusicActivity;
import net.brilano.musicvideo.player.PlayerListener;
import net.brilano.musicvideo.player.PlayerView;
import net.brilano.musicvideo.record.widgets.SpeedyProgressDialog;
import net.brilano.musicvideo.utils.ThreadUtils;
import net.brilano.musicvideo.toast.ToastUtils;
import net.brilano.musicvideo.widgets.toast.ErrorToastHelper;

public class TrimActivity extends BaseAppCompatActivity implements View.OnClickListener, VideoTrimView.OnChangedListener {

    private MyVideo myVideo;
    private MediaApi mediaApi;
    /**
     * Can stay null if the file cannot be read. The trim bar then gets no duration, and the
     * selection stays at 0 to 0.
     */
    private MediaInfo mediaInfo;
    /**
     * A new dialog is made for every extraction. While it is showing, onResume does not restart
     * the preview.
     */
    private SpeedyProgressDialog progressDialog;

    private ImageView backButton;
    private TextView nextButton;
    private RelativeLayout mainBackground;
    private PlayerView playerView;
    private TextView musicTitle;
    private ImageView playButton;
    private TextView durationText;
    private ImageView musicButton;
    private VideoTrimView_ trimView;
    /**
     * Null until a song comes back from MusicActivity, or until convertAudioThenGoEffect cuts out
     * the video's own audio.
     */
    private Audio selectedAudio;
    /**
     * Null whenever no preview exists. startPreview creates it lazily, and stopPreview releases
     * and clears it.
     */
    private TrimPreviewController previewController;

    /**
     * Selected range in seconds of the full video. loadVideo and the trim-bar callbacks set it;
     * the preview and the extraction read it.
     */
    private double startSeconds;
    private double endSeconds;
    private int videoWidth;
    private int videoHeight;
    private long durationMillis;
    private List<Frame> frames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup();
    }

    private void setup() {
        initViews();
        loadVideo();
    }

    private void initViews() {
        setContentView(R.layout.activity_trim);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        nextButton = (TextView) findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        mainBackground = (RelativeLayout) findViewById(R.id.main_bg);

        playerView = (PlayerView) findViewById(R.id.player_view);
        playerView.setOnClickListener(this);

        playButton = (ImageView) findViewById(R.id.play);

        musicButton = (ImageView) findViewById(R.id.music);
        musicButton.setOnClickListener(this);

        musicTitle = (TextView) findViewById(R.id.music_title);
        durationText = (TextView) findViewById(R.id.durationText);
        trimView = (VideoTrimView_) findViewById(R.id.video_interception);
        trimView.setOnChangedListener(this);
    }

    private void loadVideo() {

        Intent intent = getIntent();
        // Without an intent or the video extra there is nothing to trim, so the screen closes at
        // once.
        if (intent == null) {
            finish();
            return;
        }
        Serializable extra = intent.getSerializableExtra("MY_VIDEO");
        if (extra == null) {
            finish();
            return;
        }


        myVideo = (MyVideo) extra;

        mediaApi = new MediaApi();
        // With no stored thumbnail, a path is derived from the video path and MediaApi is asked to
        // write a thumbnail there before it is decoded below.
        if (TextUtils.isEmpty(myVideo.getThumbnail())) {
            myVideo.setThumbnail(MediaStorage.getThumbPath(myVideo.getVideoFilePath()));
            mediaApi.getVideoThumb(myVideo.getVideoFilePath(), myVideo.getThumbnail());
        }


        Bitmap bitmap = BitmapFactory.decodeFile(myVideo.getThumbnail());
        if (bitmap != null) {
            mainBackground.setBackground(new BitmapDrawable(ImageBlurUtil.blur(this, bitmap, 20.0F)));
        }

        mediaInfo = mediaApi.getMediaInfo(myVideo.getVideoFilePath());

        if (mediaInfo != null) {
            trimView.setVideoDuration(mediaInfo.getDuration());
            startSeconds = 0;
            // The selection is limited to the first 30 seconds.
            if (mediaInfo.getDuration() > 30.0) {
                endSeconds = 30.0;
            } else {
                endSeconds = mediaInfo.getDuration();
            }
            // E.g. a 45.6 s video gives endSeconds 30.0 and "TOTAL: 30S". A 12.8 s video keeps
            // 12.8 but shows 12, because the cast truncates.
            showTotalDuration(mediaInfo.getDuration() > 30.0 ? 30 : (int) mediaInfo.getDuration());
        }
    }

    private void showTotalDuration(int duration) {
        durationText.setText(String.format("TOTAL: %dS", duration));
    }

    /**
     * Builds the controller on first use, or points the existing one at the video again. It then
     * applies the current music and range and plays. It always returns true.
     */
    private boolean startPreview() {
        playButton.setVisibility(View.GONE);
        if (previewController == null) {
            previewController = new TrimPreviewController();
            previewController.init(playerView, myVideo.getVideoFilePath());
        } else {
            previewController.setVideoPath(myVideo.getVideoFilePath());
        }
        // The picked song is applied on every call. Without one, no audio path is set here.
        if (selectedAudio != null) {
            previewController.setAudioPath(selectedAudio.getDownloadPath());
        }

        previewController.setListener(new PlayerListener() {
            @Override
            public void onPlaying(int state) {
                TrimActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playButton.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onCompleted() {
                TrimActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playButton.setVisibility(View.VISIBLE);
                        // On completion the play button comes back and the range replays. The null
                        // check covers a controller that stopPreview has already released.
                        if (previewController != null) {
                            previewController.replay();
                        }
                    }
                });
            }
        });
        previewController.setStartPosition(startSeconds);
        previewController.setEndPosition(endSeconds);
        previewController.start();

        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.next:
                onNextClicked();
                break;
            case R.id.player_view:
                // A visible play button means playback is paused or stopped, so a tap resumes it.
                // Otherwise the tap pauses.
                if (playButton.getVisibility() == View.VISIBLE) {
                    togglePlayback();
                } else {
                    pausePreview();
                }
                break;
            case R.id.music:
                pausePreview();
                MusicActivity.start(this, 1);
                break;
        }

    }

    /**
     * Resumes an existing controller, or builds a new one if stopPreview released it.
     */
    private void togglePlayback() {

        playButton.setVisibility(View.GONE);
        if (previewController != null) {
            previewController.resume();
        } else {
            startPreview();
        }
    }

    private void pausePreview() {
        playButton.setVisibility(View.VISIBLE);
        if (previewController != null) {
            previewController.pause();
        }
    }

    private void stopPreview() {

        playButton.setVisibility(View.VISIBLE);

        // Releasing and nulling the controller makes the next startPreview build a new one.
        if (previewController != null) {
            previewController.release();
            previewController = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 1:
                Audio audio = (Audio) data.getSerializableExtra("MUSIC");
                if (audio != null) {
                    // The new song reaches the player on the next startPreview, which onResume
                    // runs when this screen comes back.
                    selectedAudio = audio;
                    musicTitle.setText(audio.getTitle());

                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is fully released whenever the screen is hidden, for example while
        // MusicActivity is open.
        stopPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (progressDialog == null || !progressDialog.isShowing()) {
            startPreview();
        }
    }

    @Override
    public void onStartChanged(double fraction, double fractionEnd) {
        pausePreview();
        startSeconds = mediaInfo.getDuration() * fraction;
        endSeconds = mediaInfo.getDuration() * fractionEnd;
        if (previewController != null) {
            previewController.setStartPosition(startSeconds);
        }
        showTotalDuration((int) (endSeconds - startSeconds));
    }

    @Override
    public void onEndChanged(double fraction, double fractionEnd) {
        pausePreview();
        startSeconds = mediaInfo.getDuration() * fraction;
        endSeconds = mediaInfo.getDuration() * fractionEnd;
        if (previewController != null) {
            previewController.setEndPosition(endSeconds);
        }
        showTotalDuration((int) (endSeconds - startSeconds));
    }

    @Override
    public boolean isValidRange(double fraction, double fractionEnd) {
        double startTime = mediaInfo.getDuration() * fraction;
        double endTime = mediaInfo.getDuration() * fractionEnd;
        return ((int) (endTime - startTime) <= 30);
    }

    @Override
    public int getSelectedDuration() {
        return (int) (endSeconds - startSeconds);
    }

    public void onNextClicked() {

        pausePreview();
        // A selection under one second truncates to 0 and is refused with a toast. So is the
        // untouched 0 to 0 range left when no media info was read.
        if ((int) (endSeconds - startSeconds) <= 0) {
            ToastUtils.showToast(R.string.trim_video_duration_error);
        } else {
            startEffectProcessing();
        }
    }

    private void startEffectProcessing() {

        // Any dialog left from an earlier attempt is dismissed before a new, non-cancelable one is
        // shown at 0 percent.
        dismissProgress();
        showProgress();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(0);
        }

        FramesExtractor framesExtractor = new FramesExtractor();
        framesExtractor.setListener(new FramesExtractor.Listener() {
            @Override
            public void onFinished(int videoWidth, int videoHeight, long durationMillis, List<Frame> frames) {

                TrimActivity.this.videoWidth = videoWidth;
                TrimActivity.this.videoHeight = videoHeight;
                TrimActivity.this.durationMillis = durationMillis;
                TrimActivity.this.frames = frames;
                // A picked song is used as it is. Otherwise the video's own audio is cut out
                // first.
                if (selectedAudio != null) {
                    goToEffect();
                } else {
                    convertAudioThenGoEffect();

                }
            }

            @Override
            public void onError(Exception e) {
                // On failure the dialog closes, and the user stays on this screen with the range
                // unchanged.
                TrimActivity.this.dismissProgress();
                ErrorToastHelper.show(R.string.effect_video_process_failure);
            }

            @Override
            public void onProgress(double progress) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Progress is a fraction scaled to percent and capped, e.g. 1.02 gives 102,
                    // which is shown as 100.
                    int value = (int) (100 * progress);
                    if (value > 100) {
                        value = 100;
                    }
                    progressDialog.setProgress(value);
                }
            }

        });
        File rootDir = new File(getFilesDir(), "frames");
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        // deleteDirectory runs on the frames root before a new subfolder named after the current
        // time in milliseconds is created, so each extraction writes to its own directory.
        IoUtils.deleteDirectory(rootDir.getAbsolutePath(), false);
        File targetDirectory = new File(rootDir, String.valueOf(System.currentTimeMillis()));
        if (!targetDirectory.exists()) {
            targetDirectory.mkdirs();
        }
        List<FramesExtractor.Clip> videoClips = new ArrayList<>();

        // One clip covers the selection, given as start and length in seconds, e.g. 15 and 21 for
        // the 15 to 36 s range.
        videoClips.add(new FramesExtractor.Clip(myVideo.getVideoFilePath(), startSeconds, endSeconds - startSeconds));
        framesExtractor.extract(videoClips, targetDirectory.getAbsolutePath(), 640, 3);
    }

    private void dismissProgress() {
        // Does nothing when no dialog is showing or the activity is finishing. An exception from
        // dismiss is logged instead of thrown.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }

    private void showProgress() {
        if (!isFinishing()) {
            progressDialog = new SpeedyProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Hands the dimensions, duration, frames and audio (which may be null) to the EffectManager
     * singleton, opens EffectActivity and closes this screen.
     */
    private void goToEffect() {
        dismissProgress();
        EffectManager.getInstance().setVideoWidth(videoWidth);
        EffectManager.getInstance().setVideoHeight(videoHeight);
        EffectManager.getInstance().setDuration(durationMillis);
        EffectManager.getInstance().setFrames(frames);
        EffectManager.getInstance().setAudio(selectedAudio);
        EffectActivity.start(this);
        finish();
    }


    // Without a picked song, the trimmed video's own sound track is cut out and used as the audio.
    private void convertAudioThenGoEffect() {

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only a video with an audio track is cut. Otherwise selectedAudio stays null
                    // and the effect screen gets no audio.
                    if (mediaInfo != null && mediaInfo.hasAudio()) {
                        String cropAudioFile = net.brilano.musicvideo.MediaStorage.getAudioDir() + "/" + net.brilano.musicvideo.MediaStorage.getTimestamp() + ".mp4";
                        Mp4Convertor convertor = new Mp4Convertor();
                        // Cuts the same range as the frames, given as start and length in seconds,
                        // into a timestamp-named .mp4 in the audio directory.
                        convertor.convert(myVideo.getVideoFilePath(), cropAudioFile, startSeconds, endSeconds - startSeconds);
                        selectedAudio = new Audio();
                        TypedData audioFile = new TypedData();
                        audioFile.setType("type.local");
                        audioFile.setUri(cropAudioFile);
                        selectedAudio.setAudioFile(audioFile);
                        selectedAudio.setDownloadPath(cropAudioFile);
                        goToEffect();
                    } else {
                        goToEffect();
                    }
                } catch (Exception e) {
                    // A failed cut is logged, and the flow still goes on to the effect screen
                    // instead of stopping here.
                    ErrorLogger.logException(e);
                    goToEffect();
                }
            }
        });

    }

    /**
     * Launch helper. The video goes in as a Serializable extra under the key that loadVideo reads.
     */
    public static void start(Context context, MyVideo myVideo) {
        Intent intent = new Intent(context, TrimActivity.class);
        intent.putExtra("MY_VIDEO", myVideo);
        context.startActivity(intent);
    }
}
