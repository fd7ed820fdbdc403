package net.brilano.musicvideo.widgets.toast;

import net.brilano.musicvideo.toast.ToastUtils;

public class ErrorToastHelper {

    /**
     * Shows an error string resource; safe from any thread.
     */
    public static void show(int messageId) {
        ToastUtils.showToast(messageId);
    }
}
