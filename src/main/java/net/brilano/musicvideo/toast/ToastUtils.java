/*
 * Shows short toasts from any thread, using the application context. A string resource id is first
 * resolved to text, and calls made off the main thread are posted to it through ThreadUtils.
 */
package net.brilano.musicvideo.toast;

import android.widget.Toast;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.musicvideo.utils.ThreadUtils;

public class ToastUtils {
    public static void showToast(int messageId) {
        showToast(FunVideoApplication.getAppContext().getResources().getString(messageId));
    }

    public static void showToast(String message) {
        showToastOnUiThread(message, Toast.LENGTH_SHORT);
    }

    private static void showToastOnUiThread(final String message, final int duration) {
        // On the main thread the toast shows at once. Otherwise the final message and duration are
        // captured and shown when the posted Runnable runs.
        if (ThreadUtils.isMainThread()) {
            Toast.makeText(FunVideoApplication.getAppContext(), message, duration).show();
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FunVideoApplication.getAppContext(), message, duration).show();
                }
            });
        }
    }

}
