/*
 * Lazily creates and caches the one MediaStorage instance, bound to the application context. After
 * the first call, the context argument has no effect.
 */
package net.brilano.musicvideo;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SingletonMediaStorage extends MediaStorage {
    private static SingletonMediaStorage instance;

    private Context context;

    private SingletonMediaStorage(Context context) {
        this.context = context;
    }

    public static SingletonMediaStorage createInstance(Context context) {
        if (instance == null) {
            // Suspends the active AndroidAnnotations notifier during construction and puts the
            // previous one back after initStorage, in that order.
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            instance = new SingletonMediaStorage(context.getApplicationContext());
            instance.initStorage();
            OnViewChangedNotifier.replaceNotifier(previous);
        }
        return instance;
    }

    private void initStorage() {
    }
}
