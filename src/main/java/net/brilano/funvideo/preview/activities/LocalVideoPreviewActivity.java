package net.brilano.funvideo.preview.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
        video = (LocalVideo) getIntent().getSerializableExtra("VIDEO");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        videoView = new VideoView(this);
        root.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        TextView title = new TextView(this);
        title.setText(video.getTitle());
        root.addView(title);

        LinearLayout actions = new LinearLayout(this);
        Button upload = new Button(this);
        upload.setText(R.string.upload);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordAddTitleActivityBase.launchLocalVideoAddTitle(LocalVideoPreviewActivity.this, video);
                finish();
            }
        });
        actions.addView(upload);
        Button share = new Button(this);
        share.setText(R.string.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocalVideoPreviewActivity.this, ShareActivity.class);
                intent.putExtra("IMAGE_PATH", video.getThumbnail());
                intent.putExtra("VIDEO_PATH", video.getPath());
                startActivity(intent);
            }
        });
        actions.addView(share);
        root.addView(actions);
        setContentView(root);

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
