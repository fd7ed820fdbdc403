/*
 * Previews a recorded video read from the "VIDEO" extra: it plays the file at once and labels it
 * with the video's title. Upload hands the video to the add-title screen and closes this one;
 * share passes the thumbnail and file paths to ShareActivity. Playback pauses with the activity
 * and is stopped when it is destroyed.
 */
package net.brilano.funvideo.preview.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

import net.brilano.funvideo.R;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.funvideo.local.LocalVideo;
import net.brilano.funvideo.recorder.RecordAddTitleActivityBase;
import net.brilano.funvideo.share.activities.ShareActivity;

/**
 * Plays a video of this device (extra "VIDEO", a LocalVideo) and offers to upload or share it.
 */
public class LocalVideoPreviewActivity extends BaseAppCompatActivity {
    private LocalVideo video;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present and must be a LocalVideo; the title, the buttons and playback
        // below all read from it.
        video = (LocalVideo) getIntent().getSerializableExtra("VIDEO");

        setContentView(R.layout.activity_local_video_preview);
        videoView = (VideoView) findViewById(R.id.video);
        ((TextView) findViewById(R.id.title)).setText(video.getTitle());
        findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordAddTitleActivityBase.launchLocalVideoAddTitle(LocalVideoPreviewActivity.this, video);
                // The preview closes, so going back from the add-title screen skips it.
                finish();
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocalVideoPreviewActivity.this, ShareActivity.class);
                intent.putExtra("IMAGE_PATH", video.getThumbnail());
                intent.putExtra("VIDEO_PATH", video.getPath());
                startActivity(intent);
            }
        });

        // The video's path is a file on the device, so it plays through a file uri.
        videoView.setVideoURI(Uri.fromFile(new File(video.getPath())));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }
}
