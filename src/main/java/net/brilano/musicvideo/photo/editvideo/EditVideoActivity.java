/*
 * Shows photos handed in by the launching intent as an animated slideshow preview with selectable
 * transitions and optional music, then records that preview into a video file. Photo and
 * transition lists feed a PhotoPreview, and its PlaybackListener callbacks drive the
 * SurfaceRecorder. Tapping the title bar text shrinks the preview to 480, resets it and, after 100
 * ms, builds the recorder and resumes playback. The first onSwitch starts recording and onEnd
 * stops it. A finished file goes to PreviewPresenter for audio merging, and its MergeCallback
 * result opens the title screen. The flags isRecording and isRecordingStopped carry this recording
 * state between the callbacks.
 */
package net.brilano.musicvideo.photo.editvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirovik.videorecorder.gl.FrameListener;
import com.prirovik.videorecorder.surface.SurfaceRecorder;
import com.prirovik.zenutilis.IoUtils;
import com.prirovik.zenutilis.log.ErrorLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.funvideo.preference.AppPreferences;
import net.brilano.funvideo.recorder.RecordAddTitleActivity;
import net.brilano.musicvideo.MediaStorage;
import net.brilano.musicvideo.analytics.EditVideoPhotoCountAnalytics;
import net.brilano.musicvideo.api.beans.Audio;
import net.brilano.musicvideo.api.beans.MyVideo;
import net.brilano.musicvideo.exceptions.StorageException;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.musicvideo.events.Bus;
import net.brilano.funvideo.utils.ScreenUtils;
import net.brilano.musicvideo.utils.ThreadUtils;
import net.brilano.musicvideo.utils.VideoUtils;
import net.brilano.musicvideo.music.MusicActivity;
import net.brilano.musicvideo.photo.editvideo.adapters.PhotoAdapter;
import net.brilano.musicvideo.photo.editvideo.adapters.TransitionAdapter;
import net.brilano.musicvideo.photo.editvideo.data.TransitionListFactory;
import net.brilano.musicvideo.photo.editvideo.events.PhotoEditEvent;
import net.brilano.musicvideo.photo.editvideo.preview.PhotoPreview;
import net.brilano.musicvideo.photo.editvideo.transition.Transition;
import net.brilano.musicvideo.photo.editvideo.utils.TransitionFactory;
import net.brilano.musicvideo.photo.editvideo.widgets.RecordingDialog;
import net.brilano.musicvideo.photo.pickphoto.beans.Photo;
import net.brilano.musicvideo.player.AudioPlayer;
import net.brilano.musicvideo.player.PlayerListener;
import net.brilano.musicvideo.preview.presenter.PreviewPresenter;
import net.brilano.musicvideo.preview.view.MergeCallback;
import net.brilano.musicvideo.widgets.titlebar.BackTitleTextTitleBar;
import net.brilano.musicvideo.widgets.toast.ErrorToastHelper;

/**
 * Implements MergeCallback so that PreviewPresenter, built with this activity, can report the
 * outcome of merging audio into the recorded file.
 */
public class EditVideoActivity extends BaseAppCompatActivity implements MergeCallback {
  // For preview
  private BackTitleTextTitleBar titleBar;
  private FrameLayout emptyContainer;
  private FrameLayout animationContainer;
  private RelativeLayout operateContainer;
  private TextView nameView;
  private ImageView musicButton;
  private View dotView;
  private ImageView playButton;
  private RecyclerView transitionListView;
  private TransitionAdapter transitionAdapter;
  private RecyclerView photoListView;
  private PhotoAdapter photoAdapter;

  // For photos
  private TransitionListFactory transitionLoader;
  private PreviewPresenter previewPresenter;

  private PhotoPreview videoEditor;
  private Audio selectedAudio;
  private AudioPlayer audioPlayer;
  private SurfaceRecorder recorder;
  private String outputPath;

  private RecordingDialog recordingDialog;
  /**
   * Set when the title bar text is tapped and cleared in onEnd. It also decides whether onSwitch
   * and onEnd treat playback as a recording.
   */
  private boolean isRecording = false;
  /**
   * Becomes true when recorder.start() is called on the first onSwitch, so later switches do not
   * start the recorder again. onDestroy uses it to tell whether a recorder is running.
   */
  private boolean isRecordingStopped = false;
  /**
   * Side of the square preview computed in setupViews. It is restored after a recording, which
   * uses 480 instead.
   */
  private int previewSize;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initialize();
  }

  /**
   * Views must exist first, because loadIntentData fills the adapters, toggles dotView and sizes
   * animationContainer.
   */
  private void initialize() {
    setupViews();
    loadIntentData();
  }

  private void setupViews() {
    setContentView(R.layout.activity_edit_video);

    titleBar = (BackTitleTextTitleBar) findViewById(R.id.title_bar);
    titleBar.setTitle(R.string.photo_edit_video);
    titleBar.setText(R.string.photo_edit_video_done);
    titleBar.setTextEnable(true);
    titleBar.setBackClickListener(onBackClickListener);
    titleBar.setTextClickListener(onTextClickListener);

    emptyContainer = (FrameLayout) findViewById(R.id.empty_container);
    animationContainer = (FrameLayout) findViewById(R.id.animation_container);
    operateContainer = (RelativeLayout) findViewById(R.id.operate_container);
    operateContainer.setOnClickListener(onOperateClickListener);
    nameView = (TextView) findViewById(R.id.name);
    musicButton = (ImageView) findViewById(R.id.music);
    musicButton.setOnClickListener(onOperateClickListener);
    dotView = findViewById(R.id.dot);
    playButton = (ImageView) findViewById(R.id.play);


    transitionListView = (RecyclerView) findViewById(R.id.transition_list_view);
    transitionListView.setLayoutManager(new LinearLayoutManager(this,
        LinearLayoutManager.HORIZONTAL, false));
    transitionAdapter = new TransitionAdapter(this);
    transitionAdapter.setListener(onTransitionClickListener);
    transitionListView.setAdapter(transitionAdapter);

    photoListView = (RecyclerView) findViewById(R.id.photo_list_view);
    photoListView.setLayoutManager(new LinearLayoutManager(this,
        LinearLayoutManager.HORIZONTAL, false));
    photoAdapter = new PhotoAdapter(this);
    photoAdapter.setListener(onPhotoClickListener);
    photoListView.setAdapter(photoAdapter);

    // Resize content
    int ch = ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this) -
        getResources().getDimensionPixelSize(R.dimen.widget_title_bar_height) -
        getResources().getDimensionPixelSize(R.dimen.photo_edit_video_transition_title_height) -
        getResources().getDimensionPixelSize(R.dimen.photo_edit_video_transition_height) -
        getResources().getDimensionPixelSize(R.dimen.photo_edit_video_photo_height);
    // Resize empty space for list most height.
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) emptyContainer.getLayoutParams();
    // ch is the screen height left after the status bar, title bar, transition title, transition
    // list and photo list. For example 1920 − 72 − 144 − 96 − 240 − 288 gives ch = 1080.
    lp.height = ch;
    emptyContainer.setLayoutParams(lp);
    // Resize preview box for scaling up/down.
    previewSize = Math.min(ScreenUtils.getScreenWidth(this), ch);
    // With a 1080 wide screen and ch = 1080, previewSize is 1080. The operate container takes the
    // full height ch, while the preview itself stays square.
    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) operateContainer.getLayoutParams();
    rlp.height = ch;
    operateContainer.setLayoutParams(rlp);
  }

  // Handle intent data.
  private void loadIntentData() {
    // The early exits skip Bus registration and never create videoEditor.
    Intent params = getIntent();
    if (params == null) {
      finish();
    } else {
      // The list is put under "PHOTO_LIST" by start(), and the same list backs both PhotoAdapter
      // and PhotoPreview.
      List photos = params.getParcelableArrayListExtra("PHOTO_LIST");
      if (photos == null || photos.size() <= 0) {
        finish();
      } else {

        // Register for bus events.
        Bus.registerSubscriber(this);

        // The dot stays visible until the music button has been clicked once, which sets this
        // preference in onOperateClickListener.
        if (!new AppPreferences(this).editVideoMusicClicked().get()) {
          dotView.setVisibility(View.VISIBLE);
        }

        // Setup photo list.
        photoAdapter.setPhotos(photos);
        photoAdapter.notifyDataSetChanged();

        // Setup transition list.
        transitionLoader = new TransitionListFactory();
        List<Transition> transitions = transitionLoader.createTransitions(this);
        transitionAdapter.setTransitions(transitions);
        transitionAdapter.notifyDataSetChanged();

        previewPresenter = new PreviewPresenter(this);

        // Setup editor container.
        videoEditor = new PhotoPreview(this, photos);
        videoEditor.setListener(onEditorListener);
        // Must come after videoEditor is created, because setPreviewSize calls
        // videoEditor.setSize.
        setPreviewSize(previewSize);
        // Reset animation container for merging screen capture.
        animationContainer.removeAllViews();
        // The container holds only the editor's view, because setupRecorder's draw callback
        // renders the whole container into each recorded frame.
        animationContainer.addView(videoEditor.getView());
      }
    }
  }

  /**
   * Keeps the container square and tells the editor the same size. It is called with previewSize
   * for editing and with 480 while recording.
   */
  private void setPreviewSize(int size) {
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) animationContainer.getLayoutParams();
    lp.width = size;
    lp.height = size;
    animationContainer.setLayoutParams(lp);
    videoEditor.setSize(size);
  }

  /**
   * Delivered through Bus after registration in loadIntentData. onMergeFinished posts this event,
   * so every registered instance of this screen finishes.
   */
  public void onEventMainThread(PhotoEditEvent event) {
    finish();
  }

  private BackTitleTextTitleBar.OnBackClickListener onBackClickListener = new BackTitleTextTitleBar.OnBackClickListener() {
    @Override public void onClick(View view) {
      finish();
    }
  };

  private BackTitleTextTitleBar.OnTextClickListener onTextClickListener = new BackTitleTextTitleBar.OnTextClickListener() {
    @Override public void onClick(View view) {
      // Order matters: pauseAll stops music before recording, and setPreviewSize(480) shrinks the
      // container. When the container is 480 wide by the time setupRecorder reads it, scale is 480
      // / 480 = 1.0.
      isRecording = true;
      EditVideoPhotoCountAnalytics.track(photoAdapter.getItemCount());
      showRecordingDialog();
      pauseAll();
      setPreviewSize(480);

      videoEditor.reset();

      startRecording();
    }
  };

  private View.OnClickListener onOperateClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.operate_container:
          // A visible play button marks the preview as paused, so a tap resumes it through
          // stopPlayback. Otherwise the tap pauses it.
          if (playButton.getVisibility() == View.VISIBLE) {
            stopPlayback();
          } else {
            pauseEditing();
          }
          break;
        // The first click stores the preference and hides the dot. Request code 1 is handled in
        // onActivityResult.
        case R.id.music:
          AppPreferences pref = new AppPreferences(EditVideoActivity.this);
          if(!pref.editVideoMusicClicked().get()){
            pref.editVideoMusicClicked().put(true);
            dotView.setVisibility(View.GONE);
          }

          // Open the music selection screen.
          MusicActivity.start(EditVideoActivity.this, 1);
          break;
      }
    }
  };

  private TransitionAdapter.TransitionClickListener onTransitionClickListener = new TransitionAdapter.TransitionClickListener() {
    // The index is a position in the transition list. It is highlighted in the adapter and handed
    // to the editor after playback pauses.
    @Override public void onItemClick(View v, int index) {
      pauseEditing();
      transitionAdapter.selectTransition(index);
      videoEditor.insertTransition(index);
    }
  };

  private PhotoAdapter.OnItemClickListener onPhotoClickListener = new PhotoAdapter.OnItemClickListener() {
    // After pausing, the photo is highlighted at once, while the editor jumps to it only after
    // playPhotoDelayed's 100 ms delay.
    @Override public void onItemClick(View v, final int index) {
      pauseEditing();
      selectPhoto(index);
      playPhotoDelayed(index);
    }
  };

  private PhotoPreview.PlaybackListener onEditorListener = new PhotoPreview.PlaybackListener() {
    // Each playback start highlights the first photo and scrolls to its transition.
    @Override public void onStart() {
      selectPhoto(0);
    }

    @Override public void onSwitch() {
      // Only the first switch of a recording starts the recorder, because the flag is set before
      // start(). onEnd clears it for the next recording.
      if (isRecording && !isRecordingStopped) {
        isRecordingStopped = true;
        recorder.start();
      }
    }

    @Override public void onEnd() {
      // Always pauses video and stops audio. Only in recording mode does it also stop the recorder
      // with true, reset both flags, restore the editing size and call playPrevious on the editor.
      pauseAll();
      if (isRecording) {
        if (recorder != null) {
          recorder.stop(true);
        }
        isRecording = false;
        isRecordingStopped = false;
        setPreviewSize(previewSize);

        videoEditor.playPrevious();
      }
    }
  };

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // Request code 1 comes from the music button. A missing "MUSIC" extra hides the name but
      // leaves any existing player in place.
      case 1:
        if (resultCode == Activity.RESULT_OK) {
          selectedAudio = (Audio) data.getSerializableExtra("MUSIC");
          if (selectedAudio != null) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(selectedAudio.getTitle());
            // The old player is released before a new one is built, so only one AudioPlayer is
            // held at a time.
            releasePlayer();

            audioPlayer = new AudioPlayer(selectedAudio.getDownloadPath());
            audioPlayer.setPlayerListener(new PlayerListener() {
              @Override public void onStart() {
                // Plays only when the play button is GONE, that is, while the preview is running
                // rather than paused.
                if (playButton.getVisibility() == View.GONE) {
                  audioPlayer.play();
                }
              }
            });
          } else {
            nameView.setVisibility(View.GONE);
          }
        }
        break;
    }
  }

  /**
   * Nulling the field lets the null checks in pauseEditing, stopPlayback and pauseAll skip audio.
   */
  private void releasePlayer() {
    if (audioPlayer != null) {
      audioPlayer.release();
      audioPlayer = null;
    }
  }

  @Override protected void onPause() {
    super.onPause();

    // Handle pause video and audio.
    pauseEditing();
  }

  private void pauseEditing() {
    // The visible play button doubles as the paused marker read by onOperateClickListener and by
    // the audio start listener.
    playButton.setVisibility(View.VISIBLE);
    if (audioPlayer != null) {
      audioPlayer.pause();
    }
    videoEditor.pause();
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    Bus.unregisterSubscriber(this);
    releasePlayer();
    // Stops a recorder only after it has been started, passing false, which the FrameListener's
    // onStop uses to skip merging.
    if (isRecording && isRecordingStopped && recorder != null) {
      recorder.stop(false);
    }

    // Handle delete unused media files.
    deleteTempFiles();
  }

  // Deletes the recording folder in the background.
  private void deleteTempFiles() {
    // Runs off the main thread. If MediaStorage throws StorageException, nothing is deleted and
    // the exception is only logged.
    ThreadUtils.runInBackground(new Runnable() {
      @Override public void run() {
        try {
          File path = MediaStorage.getRecordDir(null);
          IoUtils.deleteDirectory(path.getAbsolutePath(), false);
        } catch (StorageException e) {
          ErrorLogger.logException(e);
        }
      }
    });
  }

  private void showRecordingDialog() {
    dismissRecordingDialog();
    recordingDialog = new RecordingDialog(this);
    // Not cancelable, so the dialog stays until dismissRecordingDialog. It is given the total
    // preview duration plus 100 ms and the chosen audio.
    recordingDialog.setCancelable(false);
    recordingDialog.start(videoEditor.getTotalDuration() + 100, selectedAudio);
    recordingDialog.show();
  }

  private void dismissRecordingDialog() {
    // Skipped while the activity is finishing. In that case the field keeps its dialog.
    if (recordingDialog != null && recordingDialog.isShowing() && !isFinishing()) {
      recordingDialog.dismiss();
      recordingDialog = null;
    }
  }

  /**
   * The 100 ms delay runs after the resize and reset. setupRecorder runs before stopPlayback, so
   * recorder is set before playback can reach onSwitch.
   */
  private void startRecording() {
    ThreadUtils.getMainHandler()
        .postDelayed(new Runnable() {
          @Override
          public void run() {
            setupRecorder();
            stopPlayback();
          }
        }, 100);
  }

  private void setupRecorder() {
    int width = animationContainer.getWidth();
    int height = animationContainer.getHeight();

    outputPath = TransitionFactory.getOutputPath();

    final int videoWidth = 480;
    // Example: a container 480 × 481 gives scale 1.0 and videoHeight 481, which is bumped to 482.
    // One 540 × 540 gives scale 0.888… and videoHeight 480. The height is kept even, as 4:2:0
    // video encoding requires.
    final float scale = (float) videoWidth / width;
    int videoHeight = (int) ((float) height * scale);
    if (videoHeight % 2 != 0) {
      videoHeight += 1;
    }

    float speedFactor;
    int itemCount = photoAdapter.getItemCount();
    // More than 10 photos gives 2.0. For example, 11 photos give 2.0 and 10 give 1.5.
    if (itemCount > 10) {
      speedFactor = 2f;
    } else {
      speedFactor = 1.5f;
    }

    // The third argument is width × height × 24, for example 480 × 482 × 24 = 5,552,640.
    recorder = new SurfaceRecorder(videoWidth, videoHeight, videoWidth * videoHeight * 24, outputPath, speedFactor);
    recorder.setFrameListener(new FrameListener() {
      @Override
      public void onStart() {

      }

      @Override
      public void onStop(boolean finished) {
        // A finished recording goes to PreviewPresenter to add the selected audio, and the result
        // comes back through onMergeFinished. Otherwise onMergeFinished(false, null) runs directly
        // and shows the failure toast.
        if (finished) {
          MyVideo video = new MyVideo();
          video.setVideoFilePath(outputPath);
          previewPresenter.mergeAudio(selectedAudio, video);
        } else {
          onMergeFinished(false, null);
        }
      }
    });
    recorder.setDrawCallback(new SurfaceRecorder.DrawCallback() {
      @Override public void draw(Canvas canvas) {
        // Reset render color.
        canvas.drawARGB(255, 0, 0, 0);
        // Apply scale.
        canvas.save();
        canvas.scale(scale, scale);
        animationContainer.draw(canvas);
        canvas.restore();
      }
    });
  }

  public void stopPlayback() {
    // Hides the paused marker and resumes audio and the editor.
    playButton.setVisibility(View.GONE);
    if (audioPlayer != null) {
      audioPlayer.resume();
    }
    videoEditor.resume();
  }

  @Override
  public void onMergeCancel() {

  }

  @Override public void onMergeFinished(boolean success, MyVideo video) {
    // The dialog is dismissed in both outcomes.
    dismissRecordingDialog();

    if (success) {
      // On success the file is registered with the media store, the title screen opens, this
      // screen finishes, and PhotoEditEvent finishes any other registered instance.
      VideoUtils.refreshMedia(this, video.getVideoFilePath());

      // Goto 'add title' screen
      RecordAddTitleActivity.launchRecordAddTitle(this, VideoUtils.toRecordInfo(video));

      finish();
      new PhotoEditEvent().post();
    } else {
      ErrorToastHelper.show(R.string.photo_edit_video_merge_failure);
    }
  }

  /**
   * Photos go under "PHOTO_LIST", the key loadIntentData reads.
   */
  public static void start(Context context, ArrayList<Photo> photos) {
    Intent intent = new Intent(context, EditVideoActivity.class);
    intent.putParcelableArrayListExtra("PHOTO_LIST", photos);
    context.startActivity(intent);
  }

  public boolean isRecording() {
    return isRecording;
  }

  private void selectPhoto(int index) {
    photoAdapter.selectPhoto(index);
    // Asks the editor which transition follows this photo, then scrolls the transition list to
    // that transition's position in the adapter.
    Transition transition = videoEditor.getTransition(index);
    int position = transitionAdapter.findTransitionIndex(transition);
    transitionListView.scrollToPosition(position);
  }

  private void playPhotoDelayed(final int index) {
    // The jump is posted to the main thread 100 ms after the click handler has already paused and
    // highlighted.
    ThreadUtils.getMainHandler().postDelayed(new Runnable() {
      @Override public void run() {
        videoEditor.jumpTo(index);
      }
    }, 100);
  }

  /**
   * Does everything pauseEditing does and also stops audio outright rather than pausing it. It is
   * used before a recording and at playback end.
   */
  private void pauseAll() {
    pauseEditing();
    if (audioPlayer != null) {
      audioPlayer.stop();
    }
  }
}
