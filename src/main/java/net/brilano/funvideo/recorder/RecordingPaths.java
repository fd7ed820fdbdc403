/*
 * Builds file paths under the StoragePaths directories: JPEG thumbnails by name, temporary and new
 * MP4s in the video temp directory, and finished MP4s under DCIM.
 */
package net.brilano.funvideo.recorder;

import android.os.SystemClock;

import java.io.File;

import net.brilano.funvideo.storage.StoragePaths;

public class RecordingPaths {

    public static String photoPath(String fileName){
        return StoragePaths.getInstance().getThumbnailDir() + File.separator + fileName + ".jpg";
    }

    public static String tempVideoPath() {
        // The two clock values are joined as text, so 1000 and 25 give "100025_tmp.mp4".
        return StoragePaths.getInstance().getVideoTmpDir() + File.separator + System.currentTimeMillis() + SystemClock.elapsedRealtime() + "_tmp.mp4";
    }

    public static String newVideoPath() {
        // Names repeat when two calls fall in the same millisecond.
        return StoragePaths.getInstance().getVideoTmpDir() + File.separator + "record_" + System.currentTimeMillis() + ".mp4";
    }

    public static String videoPathFor(String videoName) {
        return StoragePaths.getInstance().getDcimPath() + File.separator + videoName + ".mp4";
    }
}
