/*
 * Shows a recorded video looping in a preview while the user types a title, colours each hashtag
 * in the title, and hands the actual publishing to subclasses through publishVideo and onDiscard.
 * onCreate needs the LocalVideo that the static launch helpers put under the "localVideo" extra,
 * and fills the field with either the saved title or a hashtag built from the audio title. The
 * post button checks the login state first. If the user is not logged in, it starts login for a
 * result, and onActivityResult publishes once the user is logged in. The player is created in
 * onResume and released in onPause, and back or home opens a discard dialog instead of leaving.
 * buildUploadVideo, uploadVideo and openShareScreen are helpers that subclasses call after their
 * own save step.
 */
package net.brilano.funvideo.recorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.brilano.video.player.PlayerControl;
import com.brilano.video.player.PlayerError;

import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.api.beans.v2.TypedData2;
import net.brilano.funvideo.api.beans.v2.UploadVideo;
import net.brilano.funvideo.base.BaseFunActivity;
import net.brilano.funvideo.blocking.AppEventBus;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.cleanup.VideoUploadLogger;
import net.brilano.funvideo.player.SafeVideoPlayer;
import net.brilano.funvideo.local.LocalVideo;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.share.activities.ShareActivity;
import net.brilano.funvideo.storage.StoragePaths;
import net.brilano.funvideo.utils.HashtagUtils;
import net.brilano.funvideo.utils.ThreadHelper;
import net.brilano.funvideo.utils.ui.DialogHelper;

public class RecordAddTitleActivityBase extends BaseFunActivity {

    /**
     * Request code for the login screen. onActivityResult matches on it and ignores the result
     * code, so only the login state decides whether to publish.
     */
    public static int LOGIN_REQUEST_CODE = 255;

    protected LocalVideo localVideo;
    protected String uploadCollectionUri;

    /**
     * Spans this class added to the title. Keeping them lets each pass remove exactly its own
     * colouring and leave any other spans in the Editable alone.
     */
    private List<ForegroundColorSpan> hashtagSpans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.record_add_title);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The key matches the one the launch helpers below use, so any of the three target
            // activities gets the same video.
            localVideo = (LocalVideo) extras.getSerializable("localVideo");
        }

        // Read once at creation and passed unchanged to enqueueUpload in uploadVideo.
        uploadCollectionUri = AppEventBus.getInstance().getUploadCollectionUri();

        if (localVideo == null) {
            throw new RuntimeException("localVideo should not be null.");
        }

        videoView = (SurfaceView) findViewById(R.id.video);
        titleInput = (EditText) findViewById(R.id.title);

        hashtagSpans = new ArrayList<>();

        // Holds the audio hashtag followed by a space, so typing goes on after the tag. If
        // toHashtag returned "summer", this would be "#summer ".
        StringBuilder initialTitle = new StringBuilder();

        Audio2 audio = localVideo.getAudio();
        if (audio != null && audio.getTitle() != null) {
            String slug = HashtagUtils.toHashtag(audio.getTitle());
            if (!TextUtils.isEmpty(slug)) {
                initialTitle.append("#").append(slug).append(" ");
            }
        }

        // A saved title is put in first. The audio hashtag block below runs only when there is
        // no saved title, so the saved text is kept in the field.
        if (!TextUtils.isEmpty(localVideo.getTitle())) {
            titleInput.setText(localVideo.getTitle());
            titleInput.setSelection(titleInput.getText().length());
            highlightHashtags(titleInput.getText());
        }

        if (initialTitle.length() > 0 && TextUtils.isEmpty(localVideo.getTitle())) {
            titleInput.setText(initialTitle.toString());
            titleInput.setSelection(titleInput.getText().length());
            highlightHashtags(titleInput.getText());
        }

        bindTextWatchers();

        // The task clears its own field when it runs, so onPause only removes a show-keyboard
        // request that is still pending.
        showKeyboardTask = new Runnable() {
            @Override
            public void run() {
                showKeyboardTask = null;
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(titleInput, 0);
            }
        };
        ThreadHelper.getMainHandler().postDelayed(showKeyboardTask, 300);
    }

    @Override
    protected void applyDefaultLayout() {
        getFunActionBar().setActionBarLayout(R.layout.action_bar_add_title);
        
        postButton = (TextView) getFunActionBar().findViewById(R.id.action_bar_post);
        postButton.setOnClickListener(actionBarClickListener);
    }

    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_bar_post:
                    // When the user is not logged in, publishing is put off until onActivityResult
                    // sees a logged-in state on return.
                    if (!LoginHelper.isLoggedIn()) {
                        LoginActivity.startForResult(RecordAddTitleActivityBase.this, LOGIN_REQUEST_CODE);
                    } else {
                        publishVideo();
                    }
                    break;
            }
        }
    };

    /**
     * Hook run when the post button is pressed by a logged-in user, or after a successful login.
     * The base does nothing.
     */
    protected void publishVideo() {
        // to be overridden
    }

    /**
     * Hook run from the discard dialog's positive button, just before finish().
     */
    protected void onDiscard() {
        // to be overridden
    }

    protected EditText titleInput;
    private Runnable showKeyboardTask;

    private void bindTextWatchers() {
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-parses the whole text on each edit, so spans always match the current tags,
                // including ones broken or merged by the edit.
                highlightHashtags(s);
            }
        });

        titleInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true for an Enter key event consumes it. Editor actions that come
                // without a KeyEvent (null event) return false and keep their default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Old spans are removed before new ones are added. Otherwise spans from tags that no longer
     * exist would stay coloured. TagRange.end is inclusive, so the exclusive span end is end + 1.
     * A tag at start 0 and end 3 in "#cat hi" is coloured over 0..4, which is "#cat".
     */
    private void highlightHashtags(Editable s) {
        List<HashtagUtils.TagRange> hashtags = HashtagUtils.parseHashtags(s.toString());
        for (ForegroundColorSpan span : hashtagSpans) {
            s.removeSpan(span);
        }
        hashtagSpans.clear();
        for (HashtagUtils.TagRange tag : hashtags) {
            ForegroundColorSpan span = new ForegroundColorSpan(Color.YELLOW);
            hashtagSpans.add(span);
            // INCLUSIVE_INCLUSIVE lets text typed at either edge join the span for the moment. The
            // next afterTextChanged pass replaces it anyway.
            s.setSpan(span, tag.start, tag.end + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOGIN_REQUEST_CODE && LoginHelper.isLoggedIn()) {
            publishVideo();
        }
    }

    protected void showDiscardDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        dialog.setTitle(R.string.record_back_title);
        dialog.setMessage(R.string.record_back_message);
        dialog.setNegativeButton(R.string.record_back_message_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(R.string.record_back_message_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Guards against a second tap on an activity that is already finishing, so the
                // discard is logged and onDiscard runs only once.
                if (!RecordAddTitleActivityBase.this.isFinishing()) {
                    // A discard is logged as an upload with outcome false. The subclass's
                    // successful post logs true.
                    new VideoUploadLogger().logVideoUploaded(false);
                    onDiscard();
                    finish();
                }
            }
        });

        DialogHelper.show(dialog, getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh player is built on every resume and torn down on every pause, so videoPlayer is
        // non-null only while the activity is in the foreground.
        startPlayback();
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
        // Drops the delayed keyboard request if the activity pauses within the 300 ms, so the
        // keyboard is not shown for a window that is in the background.
        if (showKeyboardTask != null) {
            ThreadHelper.getMainHandler().removeCallbacks(showKeyboardTask);
            showKeyboardTask = null;
        }
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts a request to delete the temporary video directory each time the activity is
        // destroyed.
        new SessionManager.DeleteFileEvent(StoragePaths.getInstance().getVideoTmpDir()).post();
    }

    protected SurfaceView videoView;
    protected SafeVideoPlayer videoPlayer;
    protected long videoDuration;

    private void releasePlayer() {
        // Nulling the field after destroy keeps a second release call, or a later startPlayback,
        // from touching the destroyed player.
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.destroy();
            videoPlayer = null;
        }
    }

    protected void startPlayback() {
        PlayerControl controller = new PlayerControl() {
            @Override
            public void onPaused(float ratio) {
            }

            @Override
            public void onCompleted(PlayerError player) {
                // Restarting on completion makes the preview loop for as long as the activity is
                // in the foreground.
                videoPlayer.play(false);
            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onOpenFailed() {

            }

            @Override
            public void onProgress(float ratio) {
            }

            // The duration reported here becomes the upload duration in buildUploadVideo.
            @Override
            public void onStarted(long durationMs) {
                videoDuration = durationMs;
            }

            @Override
            public void onPlaybackError() {

            }
        };

        String videoPath = localVideo.getPath();
        // Starts from position 0 with the video file the LocalVideo currently points to.
        videoPlayer = new SafeVideoPlayer(getWindow().getDecorView(), videoView, videoPath, 0, controller);
        videoPlayer.play(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through onBackPressed, so it takes the same path as the back key and
                // ends in the discard dialog.
                navigateUp();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    private void navigateUp() {
        onBackPressed();
    }

    @Override
    protected boolean handleBackPress() {
        // Back is answered with the discard dialog. In this class, finishing happens only from
        // that dialog's positive button.
        showDiscardDialog();
        return true;
    }

    /**
     * Tags are the hashtag texts without the leading '#': substring(start + 1, end + 1) on the
     * inclusive range. An empty title falls back to the audio title. The result is trimmed, and
     * the duration is the player's reported videoDuration cast to int.
     */
    protected UploadVideo buildUploadVideo() {
        UploadVideo uploadVideo = new UploadVideo();
        String title = titleInput.getText().toString();
        List<HashtagUtils.TagRange> tagRanges = HashtagUtils.parseHashtags(title);
        String[] tags = new String[tagRanges.size()];
        for (int i = 0; i < tags.length; i++) {
            HashtagUtils.TagRange tag = tagRanges.get(i);
            // Drops the leading '#' and keeps the inclusive end. A range of start 0 and end 3 in
            // "#cat" gives substring(1, 4) = "cat".
            tags[i] = title.substring(tag.start + 1, tag.end + 1);
        }
        uploadVideo.setTags(tags);
        Audio2 audio = localVideo.getAudio();
        if (audio != null) {
            // The audio is cloned rather than shared.
            uploadVideo.setAudio(TypedData2.cloneFrom(audio));
            // The fallback applies only when no audio is present is false; with no audio, an empty
            // title stays "".
            if (TextUtils.isEmpty(title)) {
                title = audio.getTitle();
            }
        }
        // title is null here only when the field was empty and the audio title was null. In that
        // case setTitle receives null.
        if (title != null) {
            title = trimTitle(title);
        }
        uploadVideo.setTitle(title);
        // videoDuration is 0 until the player has reported onStarted, and the long-to-int cast
        // keeps the millisecond value.
        uploadVideo.setDuration((int) videoDuration);
        return uploadVideo;
    }

    public static String trimTitle(String input) {
        // Removes only leading and trailing whitespace. Inner spaces and hashtags are kept as
        // typed.
        return input.trim();
    }

    protected void uploadVideo() {
        // Builds the upload from the current title field, then queues it with the thumbnail, the
        // video path and the collection URI read in onCreate.
        UploadVideo uploadVideo = buildUploadVideo();
        AppEventBus.getInstance().enqueueUpload(localVideo.getThumbnail(), localVideo.getPath(),
                uploadVideo, uploadCollectionUri);
    }

    protected void openShareScreen() {
        Intent intent = new Intent(this, ShareActivity.class);
        // The share screen gets paths only. Subclasses that change localVideo's path before
        // calling this pass the new path.
        intent.putExtra("IMAGE_PATH", localVideo.getThumbnail());
        intent.putExtra("VIDEO_PATH", localVideo.getPath());
        startActivity(intent);
    }

    /**
     * The three launchers differ only in the target activity. Each passes the LocalVideo under the
     * "localVideo" key that onCreate reads.
     */
    public static void launchLocalVideoAddTitle(Context context, LocalVideo localVideo) {
        Intent intent = new Intent(context, LocalVideoAddTitleActivity.class);
        intent.putExtra("localVideo", localVideo);
        context.startActivity(intent);
    }

    public static void launchNonTransAddTitle(Context context, LocalVideo localVideo) {
        Intent intent = new Intent(context, RecordNonTransAddTitleActivity.class);
        intent.putExtra("localVideo", localVideo);
        context.startActivity(intent);
    }

    public static void launchRecordAddTitle(Context context, LocalVideo localVideo) {
        Intent intent = new Intent(context, RecordAddTitleActivity.class);
        intent.putExtra("localVideo", localVideo);
        context.startActivity(intent);
    }

    protected TextView postButton;
}
