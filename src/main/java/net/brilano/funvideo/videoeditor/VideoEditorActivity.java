/*
 * Trims a video. It resolves the source path from the launching intent, reads its MediaInfo, and
 * fills VideoInterceptionView with one thumbnail slot per three units of duration, using
 * placeholders until real thumbnails arrive. The view reports the chosen range as start and end
 * fractions of the strip, kept in startRatio and endRatio. The preview player seeks to the start
 * and loops back when progress passes the end. The action-bar right button runs the split on an
 * AsyncTask, which cuts the file, makes a cover image and opens the title screen, while the player
 * is rebuilt in onResume and released in onPause.
 */
package net.brilano.funvideo.videoeditor;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilano.video.medialib.MediaApi;
import com.brilano.video.medialib.MediaInfo;
import com.brilano.video.player.PlayerControl;
import com.brilano.video.player.PlayerError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.funvideo.base.BaseFunActivity;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.player.SafeVideoPlayer;
import net.brilano.funvideo.local.LocalVideo;
import net.brilano.funvideo.recorder.MediaCallbackAdapter;
import net.brilano.funvideo.recorder.RecordAddTitleActivityBase;
import net.brilano.funvideo.recorder.RecordingPaths;
import net.brilano.funvideo.storage.StoragePaths;
import net.brilano.funvideo.utils.CommonUtils;
import net.brilano.funvideo.utils.ThreadHelper;
import net.brilano.musicvideo.views.FunProgressView;

public class VideoEditorActivity extends BaseFunActivity implements
        VideoInterceptionView.OnRangeChangeListener {

    /**
     * Range bounds as fractions of the thumbnail strip width, set by the interception view;
     * multiplying them by the media duration gives time. endRatio first holds the raw duration,
     * until setThumbnails reports the real range.
     */
    private double startRatio;
    private double endRatio;
    private String outputVideoPath;
    private String videoPath;
    private String outputCoverPath;
    private String tempDir;
    private String cacheDir;

    /**
     * The same list object is handed to the interception view's adapter, so it must be edited in
     * place and never reassigned.
     */
    private List<File> frameFiles;
    private LocalVideo splitResult;
    private List<File> thumbFiles;
    private MediaApi mediaApi;
    private AsyncTask<Integer, Integer, Boolean> splitTask;
    private int frameCount;
    private MediaInfo mediaInfo;
    private SurfaceView videoSurface;
    /**
     * whether playback is paused and can be resumed.
     */
    private boolean playing = false;

    /**
     * video interception view .
     */
    private VideoInterceptionView interceptionView;

    /**
     * use to preview video.
     */
    protected SafeVideoPlayer playerController;
    private ImageView playButton;
    private FunProgressView progressBar;

    private TextView durationText;

    public static final File PLACEHOLDER_FILE = new File("not_found_tmp");

    /**
     * Started once from loadIntentVideo after mediaInfo is known, so frame extraction for
     * videoPath runs off the main thread; a Thread object cannot be started twice.
     */
    private Thread thumbThread = new Thread(new Runnable() {

        @Override
        public void run() {
            int width = getResources().getDimensionPixelSize(R.dimen.thumnail_default_width);
            int height = getResources().getDimensionPixelSize(R.dimen.thumnail_default_height);
            mediaApi.extractFrames(videoPath, 3.0, new MediaApi.ExtractFrameCallback() {

                @Override
                public void onExtractedFrame(Bitmap bitmap, int index, int count, int fps) {

                }
            });
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.video_editor_layout);
        setTitle(R.string.title_activity_trim_video);

        videoSurface = (SurfaceView) findViewById(R.id.video);
        playButton = (ImageView) findViewById(R.id.btn_play);
        interceptionView = (VideoInterceptionView) findViewById(R.id.video_interception);
        progressBar = (FunProgressView) findViewById(R.id.progress_bar);
        durationText = (TextView) findViewById(R.id.duration_text);
        interceptionView.setOnFragmentChangedListener(this);

        mediaApi = new MediaApi(new MediaCallbackAdapter() {
            @Override
            public void mergeSuccess() {
            }

            @Override
            public void mergeError() {
            }

            @Override
            public void getVideoThumbSuccess(final String path) {
                final File file = new File(path);
                ThreadHelper.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            thumbFiles.add(file);
                            refreshThumbnails();
                        }
                    }
                });
            }

            @Override
            public void getVideoThumbError() {
            }

            @Override
            public void transcodeSuccess() {
            }

            @Override
            public void transcodeError() {
            }
        });

        frameFiles = new ArrayList<File>();
        thumbFiles = new ArrayList<File>();
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!playerController.isPlaying()) {
                    // `playing` is true only after a pause, so a paused player is resumed from its
                    // position while any other idle player is started with play(true).
                    if (playing) {
                        playerController.resume();
                    } else {
                        playerController.play(true);
                    }
                } else {
                    playerController.pause();
                }
            }
        });
        // Tapping the video only pauses; playback restarts through the play button.
        videoSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerController.isPlaying()) {
                    playerController.pause();
                }
            }
        });
        loadIntentVideo();

    }

    private void showOpenError() {
        Toast.makeText(this, R.string.open_video_file_error, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Resolution order: a non-empty videoPath extra wins, then the intent data URI, where content
     * URIs go through the media store and others use their path component. With no path the
     * activity just finishes; with a path whose MediaInfo cannot be read it shows the open error.
     */
    private void loadIntentVideo() {
        cacheDir = StoragePaths.getInstance().getVideoFramesDir();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras != null) {
            String key = "videoPath";
            videoPath = extras.getString(key);
        }
        if (TextUtils.isEmpty(videoPath)) {
            Uri videoUri = intent.getData();
            if (videoUri != null) {
                String scheme = videoUri.getScheme();

                if (scheme != null && scheme.equals("content")) {
                    videoPath = getPathFromUri(videoUri);
                } else {
                    videoPath = videoUri.getPath();
                }
            }
        }
        if (TextUtils.isEmpty(videoPath)) {
            finish();
            return;
        } else {
            // Gives each video its own frames cache folder: getFileBaseName keeps the leading
            // slash, so .../clip.mp4 appends /clip. onDestroy posts the deletion of this folder.
            cacheDir = cacheDir + getFileBaseName(videoPath);
            File cacheDirFill = new File(cacheDir);
            if (!cacheDirFill.exists()) {
                cacheDirFill.mkdir();
            }
            tempDir = CommonUtils.createFileName();
            outputVideoPath = RecordingPaths.tempVideoPath();
            outputCoverPath = RecordingPaths.photoPath(tempDir);
            // A null MediaInfo means the file could not be opened; nothing else is set up and the
            // activity closes.
            mediaInfo = mediaApi.getMediaInfo(videoPath);
            if (mediaInfo == null) {
                showOpenError();
            } else {
                endRatio = mediaInfo.getDuration();
                thumbThread.start();

                // initFrameList must fill frameFiles before showInterceptionView, because
                // setThumbnails sizes the strip and the handle limits from that list's length.
                initFrameList();
                showInterceptionView();
            }
        }
    }

    private String getPathFromUri(Uri videoUri) {
        String path = null;
        Cursor cursor = null;
        try {
            // Reads the DATA column from the first row for the URI. Any failure, such as a null or
            // empty cursor or a missing column, is printed and leaves the result null, which
            // loadIntentVideo treats as having no path.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(videoUri, filePathColumn, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(columnIndex);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }

    private void initFrameList() {
        // One slot per 3 units of duration, rounded up: a duration of 10 gives ceil(3.33) = 4
        // placeholders.
        frameCount = (int) Math.ceil((mediaInfo.getDuration() / 3.0));
        for (int i = 0; i < frameCount; i++) {
            frameFiles.add(PLACEHOLDER_FILE);
        }
    }

    private void refreshThumbnails() {
        // Rebuilds the list in place as the received thumbnails followed by placeholders up to
        // frameCount; with 2 thumbnails and frameCount 4 it holds two files and then two
        // placeholders. If more thumbnails than frameCount arrive, no placeholders are added and
        // the list grows longer.
        frameFiles.clear();
        frameFiles.addAll(thumbFiles);
        for (int i = frameFiles.size(); i < frameCount; i++) {
            frameFiles.add(PLACEHOLDER_FILE);
        }
        interceptionView.refreshAdapter();

    }

    @Override
    public void onResume() {
        super.onResume();
        attachPlayerListener();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Releases the player on every pause; onResume builds a new SafeVideoPlayer through
        // attachPlayerListener.
        playerController.release();
    }

    @Override
    protected void onDestroy() {
        // Cancels any running split first, then posts the deletion of this video's frames cache
        // folder.
        cancelSplit();
        new SessionManager.DeleteFileEvent(cacheDir).post();
        super.onDestroy();
    }

    @Override
    protected void applyDefaultLayout() {
        getFunActionBar().setActionBarLayout(R.layout.action_bar_editor_video);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Starts the split, then still falls through to the superclass handler.
        if (id == R.id.action_bar_right) {
            startSplit();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the player and the callbacks it drives. The callbacks toggle the play button and
     * `playing`, and onCompleted resets the bar and prepares again. onOpenFailed() and
     * onPlaybackError() show the open error and finish.
     */
    private void attachPlayerListener() {
        com.brilano.video.player.PlayerControl controller = new com.brilano.video.player.PlayerControl() {
            @Override
            public void onStarted(long durationMs) {
                playing = false;
                playButton.setVisibility(View.GONE);
            }

            @Override
            public void onPaused(float ratio) {
                // A pause is the only state that sets `playing`, so it is the only state from
                // which the play button calls resume().
                playing = true;
                playButton.setVisibility(View.VISIBLE);

            }

            @Override
            public void onStopped() {
                playing = false;
                playButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted(PlayerError player) {
                // On completion the bar restarts and the player is prepared again for the next
                // play.
                progressBar.reset();
                playerController.prepare();

            }

            @Override
            public void onProgress(float ratio) {
                if (playButton.getVisibility() == View.VISIBLE) {
                    playButton.setVisibility(View.GONE);
                }
                // Loops the preview: once progress passes endRatio it jumps back to startRatio,
                // both given as strip fractions.
                if (ratio > endRatio) {
                    playerController.seekTo(startRatio);
                    progressBar.setProgress((float) startRatio);
                } else {
                    // Animates the bar half a unit of duration ahead over 500 ms; for example,
                    // ratio 0.2 with duration 10 goes to 0.25. Values just under 1 are clamped to
                    // 1.
                    float jumpToRatio = (float) (ratio + (0.5 / mediaInfo.getDuration()));
                    if (jumpToRatio > 0.999999f) {
                        jumpToRatio = 1;
                    }
                    progressBar.animateProgress(ratio, jumpToRatio, 500);
                }
            }

            @Override
            public void onOpenFailed() {
                showOpenError();
            }

            @Override
            public void onPlaybackError() {
                showOpenError();
            }
        };
        // With an empty videoPath no player is built, and playerController keeps whatever it held
        // before.
        if (!TextUtils.isEmpty(videoPath)) {
            playerController = new SafeVideoPlayer(getWindow()
                    .getDecorView(), videoSurface, videoPath, 0, controller);
            playerController.prepare();
        }
    }

    private String getFileBaseName(String path) {
        // Returns the text from the last slash up to the last four characters, slash included, so
        // /a/b/clip.mp4 gives /clip. The path is expected to contain a slash and to end in a
        // four-character extension such as .mp4.
        int start = path.lastIndexOf('/');
        int end = path.length() - ".mp4".length();
        return path.substring(start, end);
    }

    private void showInterceptionView() {
        interceptionView.setThumbnails(frameFiles, mediaInfo.getDuration());
        interceptionView.setVisibility(View.VISIBLE);
    }

    private void cancelSplit() {
        // Interrupts the background task if it is running. AsyncTask does not call onPostExecute
        // after a cancel, so onSplitFinished is skipped.
        if (splitTask != null) {
            splitTask.cancel(true);
            splitTask = null;
        }
    }

    private void startSplit() {
        // A non-null splitTask means a split is in flight. It is cleared only in onSplitFinished
        // or cancelSplit, so repeated taps are ignored.
        if (splitTask != null) {
            return;
        }
        splitTask = new AsyncTask<Integer, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Integer... params) {
                return split(params);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                onSplitFinished(success);
            }

            protected Boolean split(Integer... params) {
                // Converts the ratios to time: startRatio 0.2, endRatio 0.5 and a duration of 60
                // give a start of 12 and a length of 18.
                double startTime = startRatio * mediaInfo.getDuration();
                double cropDuration = (endRatio - startRatio) * mediaInfo.getDuration();
                int ret = mediaApi.splitVideo(videoPath,
                        outputVideoPath, startTime, cropDuration);
                if (ret >= 0) {
                    // A failed cover image counts as a failed split; splitResult is assigned
                    // whenever splitVideo itself returns a non-negative value.
                    if(!CommonUtils.generateThumbnail(outputVideoPath, outputCoverPath)){
                        ret = -1;
                    }
                    splitResult = new LocalVideo(outputVideoPath, outputCoverPath);
                }
                return ret >= 0;
            }

            protected void onSplitFinished(Boolean success) {
                // Clears splitTask so another split can start after a failure. On success the
                // title screen receives splitResult and this activity finishes.
                if (success != null) {
                    splitTask = null;
                    hideProgress();
                    if (success) {
                        Toast.makeText(VideoEditorActivity.this, "split video success", Toast.LENGTH_LONG).show();
                        RecordAddTitleActivityBase.launchRecordAddTitle(VideoEditorActivity.this, splitResult);
                        finish();
                    } else {
                        Toast.makeText(VideoEditorActivity.this, "split video error", Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        splitTask.execute();
        showProgress(false);
    }

    @Override
    public void onRangeChangeFinished(double start, double end) {
        this.startRatio = start;
        this.endRatio = end;
        if (playerController != null) {
            playerController.seekTo(startRatio);
            progressBar.setProgress((float) startRatio);
        }
        updateDurationText();

    }

    @Override
    public void onRangeChanging(double start, double end) {
        this.startRatio = start;
        this.endRatio = end;
        updateDurationText();
    }

    private void updateDurationText() {
        // Length of the selected range, rounded up: (0.5 - 0.2) * 60 = 18 shows 18S, and 17.2
        // would also show 18S.
        int duration = (int) Math.ceil((endRatio - startRatio)
                * mediaInfo.getDuration());
        durationText.setText(String.format("%dS", duration));
    }
}
