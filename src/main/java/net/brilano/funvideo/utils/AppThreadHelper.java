package net.brilano.funvideo.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppThreadHelper extends ThreadHelper {

    private Context appContext;
    private static AppThreadHelper instance;

    private AppThreadHelper(Context context) {
        appContext = context;
    }

    /**
     * Initializes the app thread helper.
     *
     * If the thread helper previously exists, it is returned.
     *
     * @return the instance of the app thread helper.
     */
    public static AppThreadHelper initInstance(Context context) {
        if (instance == null) {
            // the current notifier is cleared during creation and restored afterwards
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);

            // The application context is kept so that this process-wide instance never holds on to
            // the caller's Activity or other short-lived context.
            instance = new AppThreadHelper(context.getApplicationContext());
            instance.init();

            OnViewChangedNotifier.replaceNotifier(previous);
        }
        return instance;
    }

    private void init() {
    }
}
