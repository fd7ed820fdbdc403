/*
 * Resolves and creates the app's storage directories, preferring app-specific external storage and
 * falling back to internal storage when that is unavailable. Instances come from getInstance,
 * which returns the AppStoragePaths singleton. Download file names come from toFileName's MD5 of
 * the URL. cleanupOldFiles prunes stale files from the music and movies directories, and touchFile
 * can spare a file by refreshing its modification time.
 */
package net.brilano.funvideo.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import net.brilano.funvideo.ErrorReporter;
import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.utils.Md5Utils;

public class StoragePaths {

  public static StoragePaths getInstance() {
    return AppStoragePaths.getInstance(FunVideoApplication.getAppContext());
  }

  /**
   * The empty .nomedia marker keeps media scanners from indexing the directory; an IOException,
   * such as one from a missing directory, is only printed.
   */
  public static void createNoMediaFile(File directory) {
    try {
      new File(directory, ".nomedia").createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public String getThumbnailDir() {
    Context context = FunVideoApplication.getAppContext();
    File dir = context.getExternalFilesDir(null);
    // getExternalFilesDir returns null when external storage is unavailable, so internal files
    // storage is used.
    if (dir == null) {
      dir = context.getFilesDir();
    }
    File res = new File(dir, "videoThumbnails");
    res.mkdirs();

    createNoMediaFile(res);
    return res.getAbsolutePath();
  }

  private File dcimDir() {
    File dcim;
    // Uses shared DCIM only when external storage is mounted, otherwise a DCIM folder under
    // internal files storage; both end in a "fideo" subfolder.
    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    } else {
      dcim = new File(FunVideoApplication.getApp().getFilesDir(), "DCIM");
    }
    return new File(dcim, "fideo");
  }

  public String getDcimPath() {
    File dir = dcimDir();
    dir.mkdirs();
    return dir.getAbsolutePath();
  }

  public String getMusicDir() {
    Context context = FunVideoApplication.getAppContext();
    File musicDir = null;
    // An exception here is reported and treated like a null result, falling through to internal
    // storage.
    try {
      musicDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
    } catch (Exception e) {
      ErrorReporter.handleException(e);
    }
    String path;
    if (musicDir == null) {
      path = context.getFilesDir().getAbsolutePath() + File.separator + Environment.DIRECTORY_MUSIC;
      // mkdir creates only the last level, which is enough because getFilesDir already exists.
      new File(path).mkdir();
    } else {
      path = musicDir.getAbsolutePath();
    }
    return path;
  }

  /**
   * Resolves the Movies directory the same way getMusicDir resolves Music.
   */
  public String getMoviesDir() {
    Context context = FunVideoApplication.getAppContext();
    File musicDir = null;
    try {
      musicDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
    } catch (Exception e) {
      ErrorReporter.handleException(e);
    }
    String path;
    if (musicDir == null) {
      path = context.getFilesDir().getAbsolutePath() + File.separator + Environment.DIRECTORY_MOVIES;
      new File(path).mkdir();
    } else {
      path = musicDir.getAbsolutePath();
    }
    return path;
  }

  public String getVideoTmpDir() {
    File res = getCacheSubdir("videoTmp");
    return res.getAbsolutePath();
  }

  private File getCacheSubdir(String name) {
    Context context = FunVideoApplication.getAppContext();
    File externalCache = context.getExternalCacheDir();
    File dir;
    // Prefers the external cache and uses the internal cache when it is absent; for example,
    // getVideoTmpDir yields <cache>/videoTmp with a .nomedia marker.
    if (externalCache == null) {
      dir = context.getCacheDir();
    } else {
      dir = externalCache;
    }
    File res = new File(dir, name);
    res.mkdirs();
    createNoMediaFile(res);
    return res;
  }

  /**
   * Directory for non-temporary media
   */
  public String getWorksDir() {
    Context context = FunVideoApplication.getAppContext();
    // Unlike the music and movies lookups, no exception is caught here, so a failure propagates to
    // the caller.
    File moviesDir = context.getExternalFilesDir("Works");
    String path;
    if (moviesDir == null) {
      path = context.getFilesDir().getAbsolutePath() + File.separator + "Works";
      new File(path).mkdir();
    } else {
      path = moviesDir.getAbsolutePath();
    }
    return path;
  }

  public String getVideoFramesDir() {
    File res = getCacheSubdir("videoFrames");
    return res.getAbsolutePath();
  }

  public String getFramesDir() {
    Context context = FunVideoApplication.getAppContext();
    File picsDir = context.getExternalFilesDir("Frames");
    String path;
    if (picsDir == null) {
      path = context.getFilesDir().getAbsolutePath() + File.separator + "Frames";
      new File(path).mkdir();
    } else {
      path = picsDir.getAbsolutePath();
    }
    return path;
  }

  public static String toFileName(String urlStr) {
    // The same URL always gives the same name, so a repeated download targets the existing file.
    return Md5Utils.md5(urlStr);
  }

  public static void touchFile(String path) {
    // A refreshed timestamp keeps the file from counting as stale in deleteStaleFiles for another
    // staleMillis.
    new File(path).setLastModified(System.currentTimeMillis());
  }

  public static void cleanupOldFiles() {
    StoragePaths paths = getInstance();
    final int LIMIT = 10; // directories with this many files or fewer are left alone
    // 20 * 60 * 1000 = 1,200,000 ms, which fits in an int.
    final int MILLIS_MODIFIED = 20 * 60 * 1000; // 20 minutes ago
    paths.deleteStaleFiles(new File(paths.getMusicDir()), LIMIT, MILLIS_MODIFIED);
    paths.deleteStaleFiles(new File(paths.getMoviesDir()), LIMIT, MILLIS_MODIFIED);
  }

  /**
   * Deletes all files from directory that were last modified longer ago than staleMillis.
   * If the directory contains no more than minNumber files, all of them are kept
   * regardless of age.
   *
   * @param minNumber Only delete when the directory holds more than this many files.
   */
  protected void deleteStaleFiles(File directory, int minNumber, int staleMillis) {
    File[] children = directory.listFiles();
    // listFiles is null for a missing or unreadable directory. With minNumber 10, a folder of 10
    // entries is left untouched and one of 11 is scanned; subdirectories count toward the total
    // but are skipped below.
    if (children == null || children.length <= minNumber) {
      return;
    }

    for (File child : children) {
      if (!child.isFile()) {
        continue;
      }

      long lastModified = child.lastModified();
      // Deletes only files strictly older than staleMillis, so one modified exactly 20 minutes ago
      // survives; a failed delete is ignored.
      if (System.currentTimeMillis() - lastModified > staleMillis) {
        child.delete();
      }
    }
  }
}
