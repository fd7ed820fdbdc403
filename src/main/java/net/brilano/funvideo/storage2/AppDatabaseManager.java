/*
 * Holds the single app-wide database manager. It is created lazily on the first openDatabase call,
 * using the application context, and is initialized before it is returned.
 */
package net.brilano.funvideo.storage2;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

final public class AppDatabaseManager extends DatabaseManager {
    private Context context;

    private static AppDatabaseManager instance;

    private AppDatabaseManager(Context context) {
        this.context = context;
    }

    private void initialize() {
        super.init();
    }

    public static AppDatabaseManager openDatabase(Context context) {
        if (instance == null) {
            // swap out the current notifier while the instance is created, then restore it
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);

            // Keeps the application context rather than the caller's, since the instance lives as
            // long as the static field.
            context = context.getApplicationContext();
            instance = new AppDatabaseManager(context);
            instance.initialize();

            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;

    }
}
