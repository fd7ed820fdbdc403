/*
 * Main menu screen with a title bar and click handlers, each taking a View. Each handler logs
 * analytics where it has a call, starts the next screen and, in most cases, disables sessionFlag.
 * Screens started for a result return to onActivityResult: picked audio goes on to recording, a
 * thirty-seconds video goes to trimming and a local video goes to preview. Every onCreate records
 * one usage, and onDestroy clears the first-opened preference.
 */
package net.brilano.musicvideo.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import net.brilano.funvideo.R;
import net.brilano.funvideo.utils.ui.FideoSwitch;
import net.brilano.musicvideo.analytics.MainFuncAnalytics;
import net.brilano.musicvideo.analytics.VideoMakerAdAnalytics;
import net.brilano.musicvideo.api.beans.Audio;
import net.brilano.musicvideo.api.beans.MyVideo;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.musicvideo.funimate.trim.TrimActivity;
import net.brilano.musicvideo.main.preferences.PreferenceManager;
import net.brilano.musicvideo.main.preferences.PreferenceManagerImpl;
import net.brilano.musicvideo.music.MusicActivity;
import net.brilano.musicvideo.photo.pickphoto.PhotoActivity;
import net.brilano.musicvideo.preview.PreviewActivity;
import net.brilano.funvideo.recorder.NewRecordActivity;
import net.brilano.musicvideo.utils.MarketUtils;
import net.brilano.musicvideo.videos.VideosActivity;
import net.brilano.musicvideo.widgets.titlebar.BackTextTitleBar;

public class VideoMainActivity extends BaseAppCompatActivity {
    /**
     * Request codes tell onActivityResult which screen is returning. Codes 2 and 3 both open
     * VideosActivity, so the same kind of result goes to preview for code 2 and to trimming for
     * code 3.
     */
    private static final int PICK_UP_MUSIC_REQUEST_CODE = 1;
    private static final int PICK_UP_VIDEO_REQUEST_CODE = 2;
    private static final int THIRTY_SECONDS_VIDEO_REQUEST_CODE = 3;

    private BackTextTitleBar titleBar;
    private PreferenceManager preferenceManager;
    private SessionFlag sessionFlag;


    /**
     * Builds the view, then the helpers. Because onCreate runs before onStart, sessionFlag exists
     * when onStart calls attach.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAll();
    }

    private void initAll() {
        initTitleBar();
        initHelpers();
    }

    private void initTitleBar() {
        // setContentView must run before findViewById below, otherwise titleBar would be null and
        // the calls that follow would throw.
        setContentView(R.layout.activity_main_musicvideo);

        titleBar = (BackTextTitleBar) findViewById(R.id.title_bar);
        titleBar.setBackground(R.color.black_color);
        titleBar.setTextColor(R.color.white_color);
        titleBar.setBackImage(R.mipmap.action_bar_back_white);
        titleBar.setBackPadding(FideoSwitch.dpToPx(this, 14.0F));
        titleBar.setBackClickListener(new BackTextTitleBar.BackClickListener() {
            @Override
            public void onBackClick(View view) {
                // The back arrow goes through onBackPressed, so it acts exactly like the system
                // back key.
                onBackPressed();
            }
        });
        titleBar.setText("Record");
        titleBar.setDividerVisibility(View.GONE);
    }

    private void initHelpers() {
        preferenceManager = new PreferenceManagerImpl();
        // This runs on each onCreate, so an activity that is recreated adds one more to the stored
        // count.
        preferenceManager.recordUsage();

        sessionFlag = new SessionFlag();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The activity is handed to attach every time it becomes visible.
        sessionFlag.attach(this);
    }

    /**
     * Opens the music picker for a result, and the chosen audio returns under
     * PICK_UP_MUSIC_REQUEST_CODE.
     */
    public void pickUpMusic(View view) {
        MainFuncAnalytics.pickUpMusic();
        MusicActivity.start(this, PICK_UP_MUSIC_REQUEST_CODE);
        sessionFlag.disableFlag();
    }

    /**
     * Starts recording without audio and not for a result, so nothing comes back to
     * onActivityResult.
     */
    public void shootFirst(View view) {
        MainFuncAnalytics.shootFirst();
        NewRecordActivity.start(this);
        sessionFlag.disableFlag();
    }


    /**
     * Opens the video list, and a chosen path comes back under PICK_UP_VIDEO_REQUEST_CODE and
     * leads to preview.
     */
    public void videos(View view) {
        MainFuncAnalytics.videos();
        VideosActivity.start(this, PICK_UP_VIDEO_REQUEST_CODE);
        sessionFlag.disableFlag();
    }

    /**
     * Also sets the persisted pick-up-clicked preference to true before the photo picker opens.
     */
    public void pickPhoto(View view){
        MainFuncAnalytics.pickPhoto();
        preferenceManager.markPickUpClicked();
        PhotoActivity.start(this);
        sessionFlag.disableFlag();
    }

    /**
     * Unlike the other handlers, this one logs no analytics and leaves sessionFlag enabled; its
     * result leads to trimming.
     */
    public void thirtysecondsvideos(View view) {
        VideosActivity.start(this, THIRTY_SECONDS_VIDEO_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unknown request codes are ignored, and so is any result other than RESULT_OK, such as a
        // cancel.
        switch (requestCode) {
            case PICK_UP_MUSIC_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // get selected music, then go to record activity
                    Audio audio = (Audio) data.getSerializableExtra(
                            "MUSIC");
                    // The cast relies on MusicActivity putting the selected Audio under the MUSIC
                    // key.
                    NewRecordActivity.startWithAudio(this, audio);
                }
                break;
            case THIRTY_SECONDS_VIDEO_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String videoPath = data.getStringExtra("VIDEO_PATH");
                    // A missing or empty VIDEO_PATH ends the flow here, and no trim screen opens.
                    if (!TextUtils.isEmpty(videoPath)) {
                        MyVideo video = new MyVideo();
                        video.setVideoFilePath(videoPath);
                        TrimActivity.start(this, video);
                    }
                }
                break;
            case PICK_UP_VIDEO_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // This case runs the same checks as the thirty-seconds case, but it sends the
                    // video to preview instead of trimming.
                    String videoPath = data.getStringExtra("VIDEO_PATH");
                    if (!TextUtils.isEmpty(videoPath)) {
                        MyVideo video = new MyVideo();
                        video.setVideoFilePath(videoPath);
                        PreviewActivity.start(this, video, "FROM_LOCAL_VIDEO");
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this screen is destroyed, the first-opened preference reads false on later
        // launches.
        preferenceManager.clearAppFirstOpened();
    }

    public void clickAd(View v){
        VideoMakerAdAnalytics.track();
        // The click is tracked before the app is handed off to MarketUtils.
        MarketUtils.openApp(this,"com.prirovik.musicvideo");
        sessionFlag.disableFlag();
    }

    /**
     * Starts the screen plainly, not for a result.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, VideoMainActivity.class));
    }

}
