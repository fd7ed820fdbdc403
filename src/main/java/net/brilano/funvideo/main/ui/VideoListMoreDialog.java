/*
 * An action menu for one video, with a dub button and a report-abuse button. Dubbing starts the
 * recorder with the video's audio and is hidden when there is none. Reporting passes the activity
 * and video to an AbuseReporter. Any click on either button dismisses the dialog afterwards.
 */
package net.brilano.funvideo.main.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.preview.AbuseReporter;
import net.brilano.funvideo.recorder.NewRecordActivity;

public class VideoListMoreDialog extends Dialog {
	private Activity activity;
	/**
	 * May be null; both setupViews and openDubRecorder check for that before reading its audio.
	 */
	private Video2 video;

	private LinearLayout dubButton;
	private LinearLayout abuseButton;

	public VideoListMoreDialog(Activity activity, int theme, Video2 video) {
		super(activity, theme);
		this.activity = activity;
		this.video = video;
		setupViews();
	}

	private void setupViews() {
		setContentView(R.layout.video_list_item_more);

		// actions
		dubButton = (LinearLayout) findViewById(R.id.dub);
		dubButton.setOnClickListener(clickListener);
		// Hidden when there is no video or no audio, since dubbing needs an audio track.
		if (video == null || video.getAudio() == null) {
			dubButton.setVisibility(View.GONE);
		}

		abuseButton = (LinearLayout) findViewById(R.id.abuse);
		abuseButton.setOnClickListener(clickListener);
	}

	/**
	 * Checks for null again, so a call that skips the hidden button does nothing rather than fail.
	 */
	private void openDubRecorder() {
		if (video != null) {
			Audio2 audio = video.getAudio();
			if (audio != null) {
				NewRecordActivity.startWithAudio(activity, audio);
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.dub:
					openDubRecorder();
					break;
				case R.id.abuse:
					openPreview();
				default:
					break;
			}

			// Runs after either action, so the dialog closes whichever button was tapped.
			if (VideoListMoreDialog.this.isShowing()) {
				VideoListMoreDialog.this.dismiss();
			}
		}
	};

	private void openPreview() {
		AbuseReporter previewBuilder = new AbuseReporter();
		previewBuilder.report(activity, video);
	}
}
