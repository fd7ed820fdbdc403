package net.brilano.funvideo.utils.storage;

import android.os.Build;
import android.os.StatFs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Returns StatFs counts as long values. The long getters added in API 18 are used when available,
 * and the int getters are the fallback.
 */
public final class StatFsCompat {

    /**
     * Returns the number of blocks that are free on the file system and available to applications.
     * @param fs an instance of StatFs created with a path on the device's file system.
     * @return the number of available blocks.
     */
    public static long getAvailableBlocksCompat(StatFs fs) {
        // assert is normally disabled on Android, so a null fs fails with a NullPointerException
        // at first use instead.
        assert fs != null;

        long availableBlocks;
        if (Build.VERSION.SDK_INT < 18) {
            availableBlocks = fs.getAvailableBlocks();
        } else {
            Method getAvailableBlocks = null;
            try {
                // The method is looked up by reflection, so this class holds no direct reference
                // to the API 18 method. A failed lookup falls back to the int getter.
                getAvailableBlocks = fs.getClass().getMethod("getAvailableBlocksLong");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            if (getAvailableBlocks == null) {
                availableBlocks = fs.getAvailableBlocks();
            } else {
                try {
                    return (Long) getAvailableBlocks.invoke(fs);
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                // This is reached only when invoking the long getter failed. The int getter cannot
                // return counts above Integer.MAX_VALUE.
                availableBlocks = fs.getAvailableBlocks();
            }
        }
        return availableBlocks;
    }

    /**
     * Returns the total number of blocks that are on the file system.
     * @param fs an instance of StatFs created with a path on the device's file system.
     * @return the number of blocks.
     */
    public static long getBlockCountCompat(StatFs fs) {
        // assert and fallback behave as in getAvailableBlocksCompat.
        assert fs != null;

        long blockCount;
        if (Build.VERSION.SDK_INT < 18) {
            blockCount = fs.getBlockCount();
        } else {
            Method getBlockCount = null;
            try {
                getBlockCount = fs.getClass().getMethod("getBlockCountLong");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            if (getBlockCount == null) {
                blockCount = fs.getBlockCount();
            } else {
                try {
                    return (Long) getBlockCount.invoke(fs);
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                blockCount = fs.getBlockCount();
            }
        }
        return blockCount;
    }

    /**
     * Returns the total number of bytes supported by a block.
     *
     * @param fs an instance of StatFs created with a path on the device's file system.
     * @return the total number of bytes in a block.
     */
    public static long getBlockSizeCompat(StatFs fs) {
        // assert and fallback behave as in getAvailableBlocksCompat.
        assert fs != null;

        long blockSize;
        if (Build.VERSION.SDK_INT < 18) {
            blockSize = fs.getBlockSize();
        } else {
            Method getBlockSize = null;
            try {
                getBlockSize = fs.getClass().getMethod("getBlockSizeLong");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            if (getBlockSize == null) {
                blockSize = fs.getBlockSize();
            } else {
                try {
                    return (Long) getBlockSize.invoke(fs);
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                blockSize = fs.getBlockSize();
            }
        }
        return blockSize;
    }
}
