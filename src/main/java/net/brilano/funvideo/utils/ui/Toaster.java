package net.brilano.funvideo.utils.ui;

import net.brilano.musicvideo.toast.ToastUtils;

/**
 * Short toasts of string resources, from any thread (ToastUtils posts to the main thread).
 */
public class Toaster {

    public static void show(int messageId) {
        ToastUtils.showToast(messageId);
    }
}
