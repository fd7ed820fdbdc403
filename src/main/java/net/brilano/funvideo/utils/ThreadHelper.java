/*
 * Holds one shared pair of handlers, one on the thread that first creates the instance and one on
 * a single background HandlerThread, so background runnables run one at a time in posting order.
 * The static post and handler getters reach them through getInstance, which creates the instance
 * lazily via AppThreadHelper.
 */
package net.brilano.funvideo.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import net.brilano.funvideo.FunVideoApplication;

public class ThreadHelper {

    private Handler mainHandler;
    private HandlerThread thread;
    private Looper looper;
    private Handler backgroundHandler;

    protected ThreadHelper() {
        // Handler() binds to the calling thread's Looper, so the first getInstance call must run
        // on the main thread for postToMain to reach it.
        mainHandler = new Handler();
        thread = new HandlerThread("BackgroundThreadHelper");
        thread.start();
        looper = thread.getLooper();
        backgroundHandler = new Handler(looper);
    }

    public static void postToMain(Runnable runnable) {
        getInstance().mainHandler.post(runnable);
    }

    public static void postToBackground(Runnable runnable) {
        getInstance().backgroundHandler.post(runnable);
    }

    public static ThreadHelper getInstance() {
        return AppThreadHelper.initInstance(FunVideoApplication.getInstance());
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static Handler getMainHandler() {
        return getInstance().mainHandler;
    }
}
