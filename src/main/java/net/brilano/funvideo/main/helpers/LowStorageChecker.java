/*
 * Checks on a background thread whether external storage is missing or nearly full, and if so logs
 * the shortage and shows a warning toast. It warns when storage is not mounted, its root is not a
 * directory, no info comes back, no space is reported, or free bytes are at or below the
 * threshold.
 */
package net.brilano.funvideo.main.helpers;

import android.os.Environment;

import java.io.File;

import net.brilano.funvideo.R;
import net.brilano.funvideo.cleanup.StorageTracker;
import net.brilano.funvideo.utils.ThreadHelper;
import net.brilano.funvideo.utils.storage.StorageUtils;
import net.brilano.funvideo.utils.ui.Toaster;

public class LowStorageChecker {
    // 30 MB
    private static final long ALLOWED_FREE_SPACE = 31457280L;

    public static void checkLowStorage() {
        ThreadHelper.postToBackground(new Runnable() {
            @Override
            public void run() {
                StorageUtils.StorageInfo info = null;
                if("mounted".equalsIgnoreCase(Environment.getExternalStorageState())) {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    File externalStorage = new File(path);
                    if(externalStorage.isDirectory()) {
                        info = StorageUtils.getStorageInfo(externalStorage);
                    }
                }

                if(info == null || !info.hasSpace() || info.freeBytes <= ALLOWED_FREE_SPACE) {
                    StorageTracker.logStorageInsufficient();

                    Toaster.show(R.string.main_activity_low_storage_warning);
                }
            }
        });
    }
}
