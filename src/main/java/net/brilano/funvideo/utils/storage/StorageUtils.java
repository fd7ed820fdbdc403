/*
 * Reports the total and free bytes of the file system holding a path, using StatFs through the
 * compat getters; a path StatFs cannot open gives zeros.
 */
package net.brilano.funvideo.utils.storage;

import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    public static class StorageInfo {
        public long totalBytes;
        public long freeBytes;

        public StorageInfo() {
            totalBytes = 0;
            freeBytes = 0;
        }

        public boolean hasSpace() {
            // False when both counts are zero or less, as after a StatFs failure.
            return totalBytes > 0 || freeBytes > 0;
        }
    }

    public static StorageInfo getStorageInfo(File path) {
        StorageInfo info = new StorageInfo();
        StatFs stat = null;
        try {
            stat = new StatFs(path.getPath());
        } catch (Exception e) {
            return info;
        }

        long availableBlocks = StatFsCompat.getAvailableBlocksCompat(stat);
        long blockCount = StatFsCompat.getBlockCountCompat(stat);
        long blockSize = StatFsCompat.getBlockSizeCompat(stat);
        // For example, 1000 blocks of 4096 bytes give 4,096,000 bytes.
        info.totalBytes = blockCount * blockSize;
        info.freeBytes = availableBlocks * blockSize;

        // Free space is capped at the total.
        if (info.totalBytes < info.freeBytes) {
            info.freeBytes = info.totalBytes;
        }
        return info;
    }
}
