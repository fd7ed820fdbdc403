/*
 * Provides the two thread hops used elsewhere: runInBackground hands work to a shared cached
 * thread pool, and runOnMainThread posts to a Handler on the main looper. PhotoLoader and
 * PreviewPresenter call the first, then the second from inside it.
 */
package net.brilano.musicvideo.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    /**
     * A cached pool creates threads as needed and reuses idle ones, with no fixed upper limit.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    /**
     * Created lazily under the class lock, so every caller shares one Handler.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static Handler getHandler() {
        return getMainHandler();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMainThread(Runnable runnable) {
        // Posts even when already on the main thread, so the runnable always runs later and never
        // inline.
        getMainHandler().post(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }
}
