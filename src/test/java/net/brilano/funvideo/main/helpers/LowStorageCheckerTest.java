/*
 * Checks that LowStorageChecker warns once, with a toast and an Answers log entry, when external
 * storage is low, and stays silent when it is not. ShadowStatFs gives the storage path its block
 * counts. The test posts a marker task after the first check and waits for it, relying on
 * background tasks running in order.
 */
package net.brilano.funvideo.main.helpers;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.util.concurrent.atomic.AtomicBoolean;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.R;
import net.brilano.funvideo.utils.ThreadHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class LowStorageCheckerTest extends AppTest {

    @Test
    public void warnsOnlyWhenStorageRunsLow() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String path = Environment.getExternalStorageDirectory().getPath();
        Environment.getExternalStorageDirectory().mkdirs();
        // 50000 free blocks are far above the limit, so this first check must not warn. The single
        // toast counted below comes from the second check.
        ShadowStatFs.registerStats(path, 100000, 50000, 50000);
        LowStorageChecker.checkLowStorage();
        AtomicBoolean checked = new AtomicBoolean();
        ThreadHelper.postToBackground(() -> checked.set(true));
        waitFor("first check", checked::get);
        // 30 MB in 4 KB blocks is 7680 blocks: exactly that still counts as low
        ShadowStatFs.registerStats(path, 100000, 7680, 7680);
        LowStorageChecker.checkLowStorage();
        waitFor("low storage warning", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(FunVideoApplication.getAppContext().getString(R.string.main_activity_low_storage_warning),
                ShadowToast.getTextOfLatestToast());
        // Exactly one StorageInsufficiently entry is logged under the Answers tag, matching the
        // one toast.
        assertEquals(1, ShadowLog.getLogsForTag("Answers").stream().filter(log -> log.msg.startsWith("StorageInsufficiently")).count());
    }
}
