/*
 * Builds the one SessionManager the app uses on first request. The view-change notifier is taken
 * out while the superclass constructor runs and is put back afterwards.
 */
package net.brilano.funvideo.blocking;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppSessionManager extends SessionManager {
    private static AppSessionManager instance;
    private Context appContext;

    private AppSessionManager(Context context) {
        appContext = context;
    }

    public static AppSessionManager getInstance(Context context) {
        if (instance == null) {
            // create the instance without an active notifier, then restore the previous one
            OnViewChangedNotifier old = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept, so an Activity passed in is not held by the
            // singleton.
            instance = new AppSessionManager(context.getApplicationContext());
            instance.initInstance();
            OnViewChangedNotifier.replaceNotifier(old);
        }
        return instance;
    }

    private void initInstance() {
    }
}
