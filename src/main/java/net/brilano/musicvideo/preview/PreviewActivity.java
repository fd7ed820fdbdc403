/*
 * Receives a MyVideo and a source tag through its Intent and plays the video in PlayerView on a
 * loop. On Next it converts the video with VideoUtils.toRecordInfo, passes it to one of two
 * RecordAddTitleActivity launchers, and closes. Playback follows the lifecycle: it starts in
 * onResume and pauses in onPause. A missing video closes the screen before any layout is set,
 * leaving playerView null, which is why the lifecycle methods check it.
 */
package net.brilano.musicvideo.preview;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.funvideo.recorder.RecordAddTitleActivity;
import net.brilano.musicvideo.api.beans.MyVideo;
import net.brilano.musicvideo.player.PlayerView;
import net.brilano.musicvideo.utils.VideoUtils;

/**
 * Plays a video in a loop; Next opens the add-title screen for it. Videos from the device
 * ("FROM_LOCAL_VIDEO") go to the local video title screen.
 */
public class PreviewActivity extends BaseAppCompatActivity {

    private PlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys must match the ones written by start below.
        final MyVideo video = (MyVideo) getIntent().getSerializableExtra("MY_VIDEO");
        final String from = getIntent().getStringExtra("FROM");
        // With no video there is nothing to play. Returning right after finish skips
        // setContentView, so playerView stays null.
        if (video == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_preview_musicvideo);
        playerView = (PlayerView) findViewById(R.id.player_view);
        TextView next = (TextView) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other value, including a null FROM, takes the recorded-video branch.
                if ("FROM_LOCAL_VIDEO".equals(from)) {
                    RecordAddTitleActivity.launchLocalVideoAddTitle(PreviewActivity.this, VideoUtils.toRecordInfo(video));
                } else {
                    RecordAddTitleActivity.launchRecordAddTitle(PreviewActivity.this, VideoUtils.toRecordInfo(video));
                }
                // Finishing after the launch removes the preview from the back stack, so Back from
                // the title screen does not return here.
                finish();
            }
        });

        playerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set on the MediaPlayer that VideoView hands over once the file is
                // prepared, because VideoView itself has no looping setter.
                mp.setLooping(true);
            }
        });
        playerView.setVideoPath(video.getVideoFilePath());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerView != null) {
            playerView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.pause();
        }
    }

    /**
     * The extras are read back in onCreate under the same keys, and from may be null.
     */
    public static void start(Context context, MyVideo video, String from) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("MY_VIDEO", video);
        intent.putExtra("FROM", from);
        context.startActivity(intent);
    }
}
