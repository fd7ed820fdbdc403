package net.brilano.funvideo;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.brilano.funvideo.blocking.HiddenVideoManager;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.chat.ConversationManager;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.message.MessageCenter;
import net.brilano.funvideo.performance.AppStartTimer;
import net.brilano.funvideo.utils.ImageDownloaderEx;
import net.brilano.funvideo.utils.ThreadHelper;
import net.brilano.musicvideo.CrashReportingListener;
import com.prirovik.zenutilis.log.ErrorLogger;

/**
 * The application. Sets up the bus, the thread helper (on the main thread, so its main handler
 * posts there) and the image loader in every process; the main process also gets the session,
 * the hidden videos, the message center and the conversation manager, and starts the StartupChecker.
 */
public class FunVideoApplication extends Application {
    private static FunVideoApplication instance;

    private StartupChecker startupChecker;

    public static FunVideoApplication getInstance() {
        return instance;
    }

    public static FunVideoApplication getApp() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Null outside the main process.
     */
    public StartupChecker getStartupChecker() {
        return startupChecker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppStartTimer.setProcessStartTime(System.currentTimeMillis());
        instance = this;

        Bus.createInstance();
        ErrorLogger.setExceptionHandler(new CrashReportingListener());
        ThreadHelper.getInstance();
        initImageLoader();

        if (ProcessUtils.isMainProcess()) {
            // The session is restored first: the message center and conversations read it.
            SessionManager.getInstance().init();
            HiddenVideoManager.getInstance().loadHidden();
            MessageCenter.getInstance();
            ConversationManager.getInstance();

            startupChecker = new StartupChecker();
            startupChecker.start();
        }
    }

    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new ImageDownloaderEx(this))
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
