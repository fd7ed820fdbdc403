/*
 * Records video on the legacy camera path while an audio track plays, then merges the takes with
 * the audio and hands the result to the title screen. onCreateView needs an Audio2 argument and
 * builds a RecorderPresenter and views that share one weakly held handler; handleFragmentMessage
 * drives every step. A countdown message checks the camera and the audio file, then prepares the
 * recorder on an AsyncTask while a two-round animation runs. Recording starts when the animation
 * ends if preparation succeeded. A stop message releases the camera and merges on a new thread.
 * MediaApi callbacks then produce the thumbnail and LocalVideo and post message 1, which opens
 * RecordAddTitleActivity. The camera itself is the shared CameraRecorder singleton.
 */
package net.brilano.funvideo.recorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.brilano.video.medialib.MediaApi;
import com.brilano.video.player.WeakHandler;

import java.io.File;
import java.util.ArrayList;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.local.LocalVideo;
import net.brilano.funvideo.utils.HashtagUtils;
import net.brilano.funvideo.utils.ui.Toaster;

public class NormalRecordFragment extends BaseRecordFragment
{
	private ImageView countdownImage;
	private RecorderView recorderView;
	private FaceView faceView;
	private FaceMeteringListener faceDetector;

	private String thumbPath;
	private LocalVideo localVideo;
	private ArrayList<String> tags;
	/**
	 * Set on the UI thread by mergeVideo and cleared by mergeError, which may run on the merge
	 * thread, hence volatile. It keeps a second stop from starting a parallel merge.
	 */
	private volatile boolean merging = false;
	private boolean hasMusic = false;

	private Handler handler = null;
	/**
	 * Set only by the CAMERA_FAIL and CAMERA_FORBIDDEN messages and never cleared here. Once set,
	 * startCountdown refuses every later attempt.
	 */
	private boolean cameraFailed = false;
	/**
	 * Blocks re-entry into startCountdown until onCountdownFinished runs.
	 */
	private boolean countingDown = false;
	/**
	 * Written by openCameraAsync's background thread and read on the UI thread when the countdown
	 * ends. It stays false only if preparation fails.
	 */
	private boolean cameraOpened = false;

	/**
	 * Chain: merge success requests a thumbnail, and thumbnail success builds the LocalVideo and
	 * posts message 1; a thumbnail error does the same without the file. A merge error says so
	 * and lets the next take merge.
	 */
	final MediaApi mediaApi = new MediaApi(new MediaCallbackAdapter()
	{

		@Override
		public void mergeSuccess()
		{
			// Asks for a thumbnail of the merged output in the cache dir; the result arrives in
			// getVideoThumbSuccess or getVideoThumbError.
			mediaApi.getVideoThumb(presenter.getCacheDir(), presenter.getThumbPath());
		}

		@Override
		public void mergeError()
		{
			merging = false;
			Toaster.show(R.string.record_video_save_failed);
		}

		@Override
		public void getVideoThumbSuccess(String path)
		{
			thumbPath = path;
			prepareVideoInfo();
			// Message 1 is RECORDER_START_THUMB, which launches the title activity.
			handler.obtainMessage(1).sendToTarget();
		}

		@Override
		public void getVideoThumbError()
		{
			// On error, falls back to the presenter's own thumb path so the LocalVideo still has
			// one.
			thumbPath = presenter.getThumbPath();
			prepareVideoInfo();
			handler.obtainMessage(1).sendToTarget();
		}

		@Override
		public void transcodeSuccess()
		{
		}

		@Override
		public void transcodeError()
		{
		}

	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_normal_recorder, container, false);

		// Created first because the presenter, RecorderView and face listener all post to it.
		handler = new MyHandle(this);

		Bundle bundle = getArguments();
		Audio2 audio = null;
		if (bundle != null)
		{
			audio = (Audio2) bundle.getSerializable("music");
			tags = (ArrayList<String>) bundle.getSerializable("tags");
		}

		if (audio == null)
		{
			Toaster.show(R.string.recorder_audio_not_found);
			getActivity().finish();
			// Returning null leaves the fragment without a view while the activity finishes.
			view = null;
		}
		else
		{
			hasMusic = (audio != null);
			presenter = new RecorderPresenter(view, audio, handler);
			recorderView = (RecorderView) view.findViewById(R.id.video);
			recorderView.setHandler(handler);

			countdownImage = (ImageView) view.findViewById(R.id.countdown_image);

			faceView = (FaceView) view.findViewById(R.id.face_view);
			view.findViewById(R.id.camera_layout).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					tryStartCamera();
				}
			});

			// Application context avoids keeping the activity alive in the singleton; onDestroy
			// sets it back to null.
			CameraRecorder.getInstance().setContext(getActivity().getApplicationContext());
			faceDetector = new FaceMeteringListener(getActivity().getApplicationContext(), handler);
			// Face detection starts 2000 ms later, giving the preview time to come up.
			handler.sendEmptyMessageDelayed(RECORDER_START_FACE_DETECT, 2000);
		}

		return view;
	}

	private void tryStartCamera()
	{
		// Tapping the camera layout switches cameras only while not recording; otherwise it shows
		// a toast.
		if (!CameraRecorder.getInstance().isRecording())
		{
			openCamera();
		}
		else
		{
			Toast.makeText(getActivity().getApplicationContext(), R.string.camera_in_used, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onAudioReady(Audio2 audio)
	{
		presenter.setAudio(audio);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Audio is loaded on each resume because onPause tears the camera down.
		presenter.loadAudio();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		releaseCamera();
		presenter.resume();
	}

	@Override
	public void onDestroy()
	{
		CameraRecorder.getInstance().setContext(null);
		super.onDestroy();
	}

	private void startCountdown()
	{
		if (countingDown)
		{
			return;
		}

		// Checks in order: a countdown already running, no camera or an earlier failure, already
		// recording, and the audio file missing on disk. Each check stops without side effects.
		if (CameraRecorder.getInstance().getCamera() == null || cameraFailed)
		{
			Toaster.show(R.string.carmera_fail);
			return;
		}

		if (CameraRecorder.getInstance().isRecording())
		{
			return;
		}

		if (!new File(presenter.getAudioPath()).exists())
		{
			Toaster.show(R.string.download_music_fail);
			return;
		}

		// Preparation and the animation run concurrently; onCountdownFinished starts recording
		// only if cameraOpened is true by then.
		openCameraAsync();
		startCountdownAnimation();
	}

	private void stopRecording()
	{
		if (CameraRecorder.getInstance().isRecording())
		{
			try
			{
				releaseCamera();
				presenter.tickTimer();
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
			finally
			{
				// In finally, so the takes are still merged even when releasing the camera throws.
				if (!merging)
				{
					mergeVideo();
				}
			}
		}
	}

	private void mergeVideo()
	{
		merging = true;
		// Paths are read on the UI thread before the worker thread starts, which then only calls
		// mediaApi.merge.
		final String tempDir = presenter.getTempDir();
		final String audioPath = presenter.getAudioPath();
		final String cacheDir = presenter.getCacheDir();

		new Thread()
		{
			public void run()
			{
				mediaApi.merge(tempDir, audioPath, cacheDir);
			}
		}.start();

		presenter.fitRecorderView(recorderView);
	}

	private void releaseCamera()
	{
		// Face detection is stopped and the camera released only while recording. notifyStop and
		// the message purge always run.
		if (CameraRecorder.getInstance().isRecording())
		{
			stopFaceDetect();
			CameraRecorder.getInstance().releaseCamera();
		}

		notifyStop();

		// Also drops a queued RECORDER_START_THUMB, so a pause that arrives after the thumbnail is
		// ready cancels the launch of the title screen.
		handler.removeMessages(RECORDER_START_THUMB);
		handler.removeMessages(RECORDER_FACE_DETECT);
		handler.removeMessages(RECORDER_START_FACE_DETECT);
		handler.removeMessages(RECORDER_CAMERA_FAIL);
		handler.removeMessages(RECORDER_CAMERA_FORBIDDEN);
	}

	private void openCamera()
	{
		stopFaceDetect();
		CameraRecorder.getInstance().releaseCamera();
		// Passes the opposite of backCamera, so each call toggles between the front and back
		// camera.
		CameraRecorder.getInstance().openCameraFacing(recorderView.cameraCallback, !CameraRecorder.getInstance().backCamera);
		CameraRecorder.getInstance().startPreview(recorderView.getSurfaceHolder(), 1.333F, null);
		handler.sendEmptyMessageDelayed(RECORDER_START_FACE_DETECT, 2000);
	}

	private void startFaceDetect()
	{
		try
		{
			Camera.Parameters parameters = CameraRecorder.getInstance().getParameters();
			// A maximum of zero means no face detection on this camera. Any exception, such as a
			// null camera, is logged and ignored.
			if (parameters.getMaxNumDetectedFaces() > 0)
			{
				// camera supports face detection, so can start it:
				if (parameters.isAutoWhiteBalanceLockSupported())
				{
					parameters.setAutoWhiteBalanceLock(true);
				}
				if (faceView != null)
				{
					faceView.clearFaces();
					faceView.setVisibility(View.VISIBLE);
				}

				CameraRecorder.getInstance().getCamera().setFaceDetectionListener(faceDetector);
				CameraRecorder.getInstance().getCamera().startFaceDetection();
			}
		}
		catch (Exception e)
		{
			Log.d("RecorderActivity", "exception when startView face detect, " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void stopFaceDetect()
	{
		// Outside the try, so it relies on faceView being set, which onCreateView does whenever
		// audio is present.
		faceView.clearFaces();

		try
		{
			Camera.Parameters parameters = CameraRecorder.getInstance().getParameters();
			if (parameters.getMaxNumDetectedFaces() > 0)
			{
				// camera supports face detection, so stop it:
				CameraRecorder.getInstance().getCamera().setFaceDetectionListener(null);
				CameraRecorder.getInstance().getCamera().stopFaceDetection();
			}
		}
		catch (Exception e)
		{
			Log.d("RecorderActivity", "stopGoogleFaceDetect exception," + e.getMessage());
			e.printStackTrace();
		}
	}

	private boolean isActivityAlive()
	{
		// Every handler message is dropped once the activity is gone, finishing or detached, so
		// late camera or media callbacks cannot touch dead UI.
		return getActivity() != null && !getActivity().isFinishing() && !isDetached();
	}

	/**
	 * Value 1 is also posted literally by the MediaApi thumbnail callbacks. Codes 1001 to 1004 are
	 * posted to this handler by the recording UI.
	 */
	private static final int RECORDER_START_THUMB = 1;
	private static final int RECORDER_FACE_DETECT = 4;
	private static final int RECORDER_START_FACE_DETECT = 5;
	private static final int RECORDER_CAMERA_FAIL = 6;
	private static final int RECORDER_CAMERA_FORBIDDEN = 7;
	private static final int RECORDER_CAMERA_ERROR = 8;

	private static final int RECORDER_START_COUNTDOWN = 1001;
	private static final int RECORDER_STOP_RECORD = 1002;
	private static final int RECORDER_RESTART_CAMERA = 1003;
	private static final int RECORDER_STOP_RECORD_DELAY = 1004;

	private void handleFragmentMessage(Message msg)
	{
		if (isActivityAlive())
		{
			switch (msg.what)
			{
			case RECORDER_FACE_DETECT:
			{
				// msg.obj carries the Camera.Face array reported through FaceMeteringListener.
				Camera.Face[] faces = (Camera.Face[]) msg.obj;
				faceView.setFaces(faces);
				break;
			}

			case RECORDER_START_FACE_DETECT:
			{
				startFaceDetect();
				break;
			}

			case RECORDER_START_THUMB:
			{
				// Opens the title screen with the prepared LocalVideo and closes this activity,
				// ending the recording flow.
				RecordAddTitleActivity.launchRecordAddTitle(getActivity(), localVideo);
				getActivity().finish();
				break;
			}
			case RECORDER_CAMERA_FAIL:
			{
				cameraFailed = true;
				Toaster.show(R.string.carmera_fail);
				// Each failure path resets the presenter UI so the record control is usable again.
				presenter.resetUI();
				break;
			}
			case RECORDER_CAMERA_FORBIDDEN:
			{
				cameraFailed = true;
				Toaster.show(R.string.camera_forbidden);
				presenter.resetUI();
				break;
			}
			case RECORDER_CAMERA_ERROR:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.camera_error_title).setMessage(R.string.camera_error_msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			}
			case RECORDER_START_COUNTDOWN:
			{
				startCountdown();
				break;
			}
			case RECORDER_STOP_RECORD:
			{
				stopRecording();
				break;
			}
			case RECORDER_RESTART_CAMERA:
			{
				restartCamera();
				break;
			}
			case RECORDER_STOP_RECORD_DELAY:
			{
				stopRecording();
				break;
			}
			}
		}
	}

	private boolean prepareVideoInfo()
	{
		// Copies the tags and appends the track's hashtag when non-empty. For example, tags [a]
		// and hashtag h become [a, h], joined into the title. new ArrayList(tags) needs non-null
		// tags, which NewRecordActivity supplies.
		localVideo = new LocalVideo(presenter.getCacheDir(), thumbPath);

		localVideo.setAudio(presenter.getRemoteAudio());

		String hashTag = HashtagUtils.audioToHashtag(localVideo.getAudio());

		ArrayList<String> allTags = new ArrayList<String>(tags);

		if (!TextUtils.isEmpty(hashTag))
		{
			allTags.add(hashTag);
		}

		String title = HashtagUtils.joinHashtags(allTags, true);
		localVideo.setTitle(title);

		return true;
	}

	protected void openCameraAsync()
	{
		new AsyncTask<Void, Void, Boolean>()
		{

			@Override
			protected void onPreExecute()
			{
			}

			@Override
			protected Boolean doInBackground(Void... params)
			{
				// Runs off the UI thread. On failure the camera is released so the singleton is
				// left closed.
				if (CameraRecorder.getInstance().prepareRecorder(presenter.getTempDir()))
				{
					cameraOpened = true;
					return true;
				}
				else
				{
					CameraRecorder.getInstance().releaseCamera();
					cameraOpened = false;
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				// Runs on the UI thread, so the toast and resetUI are safe here.
				if (!result)
				{
					Toaster.show(R.string.recorder_fail);
					presenter.resetUI();
				}
			}
		}.execute();
	}

	private void startCountdownAnimation()
	{
		countingDown = true;

		final Drawable countdown2Image = new BadgeDrawable(getActivity(), "2", 35, 0xCCFFFFFF);
		final Drawable countdown1Image = new BadgeDrawable(getActivity(), "1", 35, 0xCCFFFFFF);

		countdown2Image.setBounds(0, 0, 48, 48);
		countdown1Image.setBounds(0, 0, 48, 48);

		final Animation countdown1Anim = AnimationUtils.loadAnimation(getActivity(), R.anim.countdown_text1);
		final Animation countdown2Anim = AnimationUtils.loadAnimation(getActivity(), R.anim.countdown_text2);
		final Animation countdown3Anim = AnimationUtils.loadAnimation(getActivity(), R.anim.countdown_text3);

		countdown1Anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				countdownImage.startAnimation(countdown2Anim);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationStart(Animation animation)
			{
			}
		});

		countdown2Anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{

				countdownImage.startAnimation(countdown3Anim);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationStart(Animation animation)
			{
			}
		});

		countdown3Anim.setAnimationListener(new Animation.AnimationListener()
		{
			// Counts the starts of countdown3Anim, so it tells the first pass through the chain
			// from the second.
			int step = 0;

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Trace: the image shows "2" and runs anim1, anim2, then anim3 (step 1). Its end
				// swaps in "1" and restarts anim1. The second anim3 (step 2) hides the image and
				// finishes the countdown.
				switch (step)
				{
				case 1:
					countdownImage.setImageDrawable(countdown1Image);
					countdownImage.startAnimation(countdown1Anim);
					break;
				case 2:
					countdownImage.setVisibility(View.GONE);

					onCountdownFinished();
					break;
				default:
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationStart(Animation animation)
			{
				step++;
			}
		});

		countdownImage.setImageDrawable(countdown2Image);
		countdownImage.startAnimation(countdown1Anim);
	}

	private void restartCamera()
	{
		try
		{
			stopFaceDetect();
			CameraRecorder.getInstance().releaseCamera();
			// Unlike openCamera, this opens without a facing argument, so it does not toggle
			// cameras.
			CameraRecorder.getInstance().openCamera(recorderView.cameraCallback);
			CameraRecorder.getInstance().startPreview(recorderView.getSurfaceHolder(), 1.333F, null);
			handler.sendEmptyMessageDelayed(RECORDER_START_FACE_DETECT, 2000);
			notifyStop();
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
	}

	private void onCountdownFinished()
	{
		// If preparation failed, the countdown still ends and clears countingDown, but no
		// recording starts.
		if (cameraOpened)
		{
			CameraRecorder.getInstance().startRecording();
			presenter.pauseTimer();

			notifyStart();
		}

		countingDown = false;
	}

	public static NormalRecordFragment newInstance(Audio2 audio, ArrayList<String> tags)
	{
		NormalRecordFragment fragment = new NormalRecordFragment();
		Bundle bundle = new Bundle();
		// Keys "music" and "tags" are the ones onCreateView reads back.
		bundle.putSerializable("music", audio);
		bundle.putSerializable("tags", tags);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Holds the fragment weakly, so pending delayed messages do not keep it alive; a message
	 * arriving after collection is dropped.
	 */
	public static class MyHandle extends WeakHandler<NormalRecordFragment>
	{

		public MyHandle(NormalRecordFragment referent)
		{
			super(referent);
		}

		@Override
		public void handleMessage(Message msg)
		{
			NormalRecordFragment fragment = getReferent();
			if (fragment != null)
			{
				fragment.handleFragmentMessage(msg);
			}
		}

	}

}
