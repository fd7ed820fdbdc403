/*
 * Downloads a URL to a local path via FileDownloader and relays each callback to the caller's
 * listener on the thread whose Looper created the task, or on the main thread if that thread had
 * none. A cancel flag, set before super.cancel, drops callbacks posted but not yet run.
 * DownloadTaskBuilder assembles tasks either from an explicit path or from a directory plus a
 * URL-derived file name, and offers audio and video presets. Timing listeners tie download start,
 * failure and success to DownloadTimer reports.
 */
package net.brilano.funvideo.storage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;

import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.performance.DownloadTimer;
import net.brilano.funvideo.utils.download.FileDownloader;

public class DownloadTask extends FileDownloader {

  private boolean cancelled;
  private FileDownloader.DownloadListener callerListener;
  private Handler handler;
  private final boolean overwrite;

  /**
   * Protected, so tasks are created through DownloadTaskBuilder.build.
   */
  protected DownloadTask(String url, boolean overwrite, String path, DownloadListener listener) {

    setUrl(url);
    setSavePath(path);

    this.overwrite = overwrite;
    callerListener = listener;

    Looper myLooper = Looper.myLooper();
    // A background thread without a Looper cannot host a Handler, so callbacks go to the main
    // Looper instead.
    if (null == myLooper) myLooper = Looper.getMainLooper();

    handler = new Handler(myLooper);
    // Replaces FileDownloader's listener with the relay; the caller's listener is only reached
    // through it.
    installRelayListener();
  }

  @Override
  public void cancel() {
    // Set before super.cancel so that callbacks already posted see the flag when they run and are
    // dropped.
    cancelled = true;
    super.cancel();
  }

  // Forwards every download callback to callerListener on the handler's thread unless cancelled
  private void installRelayListener() {
    setListener(new DownloadListener() {
      @Override
      public void onStart() {

        handler.post(new Runnable() {
          @Override
          public void run() {
            // The flag is checked when the Runnable runs, not when it is posted, so a cancel in
            // between suppresses the callback; a null caller listener receives nothing.
            if (!cancelled && null != callerListener) {
              callerListener.onStart();
            }
          }
        });

      }

      @Override
      public void onFailure() {
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (!cancelled && null != callerListener) {
              callerListener.onFailure();
            }
          }
        });
      }

      @Override
      public void onSuccess() {
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (!cancelled && null != callerListener) {
              callerListener.onSuccess();
            }
          }
        });
      }

      @Override
      public void onProgress(final int progress) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (!cancelled && null != callerListener) {
              callerListener.onProgress(progress);
            }
          }
        });
      }
    });
  }

  @Override
  protected boolean shouldRedownload(File file) {
    // Ignores the file itself and answers only with the overwrite flag given at construction.
    return overwrite;
  }

  /**
   * Collects download parameters. A url plus either a path or a directory name is required, and
   * build throws a RuntimeException otherwise.
   */
  public static class DownloadTaskBuilder {
    private boolean overwrite;
    private String name;
    private String url;
    private String path;
    private String fileName;
    private FileDownloader.DownloadListener listener;

    /**
     * The presets never overwrite and name the file from the URL, so the same audio URL always
     * maps to the same file.
     */
    public static DownloadTaskBuilder forAudio(Audio2 audio) {
      String path = audioFilePath(audio);
      return new DownloadTaskBuilder().setOverwrite(false).setPath(path).setUrl(audio.getDownloadUrl());
    }

    public static DownloadTaskBuilder forVideo(Video2 video) {
      String path = videoFilePath(video);
      return new DownloadTaskBuilder().setOverwrite(false).setPath(path).setUrl(video.getVideoFile().getUri());
    }

    /**
     * Builds the music directory plus the URL's MD5 and ".aac"; the video variant below uses the
     * movies directory and ".mp4".
     */
    protected static String audioFilePath(Audio2 audio) {
      String dir = StoragePaths.getInstance().getMusicDir();
      String name = StoragePaths.toFileName(audio.getDownloadUrl()) + ".aac";
      return dir+File.separator+name;
    }

    protected static String videoFilePath(Video2 video) {
      String dir = StoragePaths.getInstance().getMoviesDir();
      String name = StoragePaths.toFileName(video.getVideoFile().getUri()) + ".mp4";
      return dir+File.separator+name;
    }

    public DownloadTaskBuilder setOverwrite(boolean overwrite) {
      this.overwrite = overwrite;
      return this;
    }

    public DownloadTaskBuilder setName(String name) {
      this.name = name;
      return this;
    }

    public DownloadTaskBuilder setUrl(String url) {
      this.url = url;
      return this;
    }

    public DownloadTaskBuilder setPath(String path) {
      this.path = path;
      return this;
    }

    public DownloadTaskBuilder setListener(DownloadListener listener) {
      this.listener = listener;
      return this;
    }

    public DownloadTask build() {
      // For example, url set with an empty path and empty name throws, while url set, empty path
      // and name "/sdcard/x" passes and gets a path built below.
      if (TextUtils.isEmpty(url) || (TextUtils.isEmpty(path) && TextUtils.isEmpty(name))) {
        throw new RuntimeException("Missing parameter!");
      }
      // With no path, name is treated as a directory, and the file name falls back to the URL's
      // MD5 when fileName is empty.
      if (TextUtils.isEmpty(path)) {
        if (TextUtils.isEmpty(fileName)) {
          fileName = StoragePaths.toFileName(url);
        }
        File dir = new File(name);
        File file = new File(dir, fileName);
        path = file.getAbsolutePath();
      }
      // The listener may be null; the relay then delivers nothing.
      return new DownloadTask(url, overwrite, path, listener);
    }
  }

  /**
   * Listener with empty bodies, letting subclasses override only the callbacks they need.
   */
  public static class NoOpListener implements FileDownloader.DownloadListener {
    @Override
    public void onStart() {

    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onProgress(int progress) {

    }
  }

  /**
   * Times audio downloads: onStart starts the timer, and failure or success reports it, while
   * progress is ignored. Each instance owns its own timer, so use one instance per download.
   */
  public static class AudioTimingListener extends NoOpListener {
    private DownloadTimer timer = DownloadTimer.createAudioTimer();

    @Override
    public void onStart() {
      timer.start();
    }

    @Override
    public void onFailure() {
      timer.reportError();
    }

    @Override
    public void onSuccess() {
      timer.reportSuccess();
    }
  }

  /**
   * Video counterpart of AudioTimingListener, reporting under the video download event name.
   */
  public static class VideoTimingListener extends NoOpListener {
    private DownloadTimer timer = DownloadTimer.createVideoTimer();

    @Override
    public void onStart() {
      timer.start();
    }

    @Override
    public void onFailure() {
      timer.reportError();
    }

    @Override
    public void onSuccess() {
      timer.reportSuccess();
    }
  }
}
