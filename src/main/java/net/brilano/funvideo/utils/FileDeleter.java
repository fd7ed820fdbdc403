package net.brilano.funvideo.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * Deletes a file, or a directory with everything under it.
 */
public class FileDeleter {

    /**
     * An empty path deletes nothing and returns false.
     */
    public static boolean delete(String path) {
        return !TextUtils.isEmpty(path) && delete(new File(path));
    }

    /**
     * Returns true only when the file existed and is gone.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
