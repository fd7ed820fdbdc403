/*
 * Resolves and creates the app's media folders. Public paths sit under DCIM/fideo and need mounted
 * external storage; otherwise getPublicDir throws StorageException. The record and thumbnail
 * helpers catch that exception and fall back to the app cache directory. Every directory getter
 * creates its folder before returning it.
 */
package net.brilano.musicvideo;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.musicvideo.exceptions.StorageException;
import net.brilano.musicvideo.util.StringCodec;
import com.brilano.video.medialib.MediaApi;

public class MediaStorage {

    public static MediaStorage getInstance() {
        return SingletonMediaStorage.createInstance(FunVideoApplication.getAppContext());
    }

    /**
     * The .nomedia file makes the Android media scanner skip the folder. createNewFile just
     * returns false if the file exists, so repeated calls are harmless, and failures are only
     * printed.
     */
    public static void createNoMediaFile(File dir) {
        try {
            new File(dir, ".nomedia").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getAudioDir() {
        return getCacheSubDir("audio").getAbsolutePath();
    }

    public static String getRecordFilePath(String name) {
        // For example, name clip gives DCIM/fideo/record/clip/clip.record.mp4 when storage is
        // mounted.
        return getRecordDir(name) + File.separator + name + ".record.mp4";
    }

    public static String getThumbDir() {
        try {
            return getPublicDir("recordThumb").getAbsolutePath();
        } catch (StorageException e) {
            return getCacheSubDir("recordThumb").getAbsolutePath();
        }
    }

    public static String getThumbPath(String videoPath) {
        String thumbDir = getThumbDir();
        File videoFile = new File(videoPath);
        // Only the file name of videoPath is used: /any/dir/a.mp4 maps to a.mp4.jpg, so equally
        // named videos share one thumbnail.
        return new File(thumbDir, videoFile.getName() + ".jpg").getAbsolutePath();
    }

    public static void generateThumbnail(final String videoPath, final String thumbnailNameSource) {
        // The frame comes from videoPath, but the thumbnail is named after thumbnailNameSource.
        new MediaApi().getVideoThumb(videoPath, getThumbPath(thumbnailNameSource));
    }

    public static String getTimestamp() {
        // Millisecond precision with only hyphens and underscores, so the result can be used in
        // file names.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH_mm_ss_SSS");
        return format.format(new Date());
    }

    public static File getCacheSubDir(String dir) {
        Context context = FunVideoApplication.getAppContext();
        File root = context.getExternalCacheDir();
        // The external cache is null when that storage is unavailable, so internal cache is used
        // instead.
        if (root == null) {
            root = context.getCacheDir();
        }
        File videoDir = new File(root, dir);
        videoDir.mkdirs();
        return videoDir;
    }

    public static File getRootDir() {
        // The null cast passes a null array rather than an empty one, which skips the .nomedia
        // file, so the fideo root stays visible to the media scanner; getPublicDir() with no
        // arguments would write one.
        return getPublicDir((String[]) null);
    }

    /**
     * Get dir with subfolder dirs.
     */
    public static File getPublicDir(String ... subDirs) {
        if (!TextUtils.equals(android.os.Environment.getExternalStorageState(), android.os.Environment.MEDIA_MOUNTED)) {
            throw new StorageException("sdcard not ready.");
        }

        File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "fideo");

        // expand subDirs.
        File file = root;
        if (subDirs != null) {
            for (int i = 0; i < subDirs.length; i++) {
                // Null or empty entries are skipped, so ("record", "") resolves to fideo/record.
                if (TextUtils.isEmpty(subDirs[i])) {
                    continue;
                }
                file = new File(file, subDirs[i]);
                file.mkdirs();
            }
        }

        file.mkdirs();
        if (subDirs != null) {
            // Only the deepest folder gets a .nomedia file.
            createNoMediaFile(file);
        }

        return file;
    }

    public static File getRecordDir(String name) {
        File file = null;
        try {
            file = getPublicDir("record", name);
        } catch (StorageException e) {
            e.printStackTrace();
        }
        // The exists check also covers a mkdirs that failed without throwing.
        if (file == null || !file.exists()) {
            // fallback to cache dir.
            file = getCacheSubDir("record");
            if (!TextUtils.isEmpty(name)) {
                file = new File(file, name);
            }
            file.mkdirs();
        }
        return file;
    }

    public static String transformName(String name) {
        return StringCodec.transform(name);
    }
}
