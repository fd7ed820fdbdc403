/*
 * Lazily creates and caches the one FeatureFlags instance, bound to the application context. Only
 * the first call's context matters, and later arguments are ignored.
 */
package net.brilano.musicvideo;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SingletonFeatureFlags extends FeatureFlags {
    private static SingletonFeatureFlags instance;

    private Context context;

    private SingletonFeatureFlags(Context context) {
        this.context = context;
    }

    public static SingletonFeatureFlags createInstance(Context context) {
        if (instance == null) {
            // The current AndroidAnnotations notifier is swapped out while the instance is built
            // and is restored afterwards, so it is not affected by construction.
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            instance = new SingletonFeatureFlags(context.getApplicationContext());
            instance.initFlags();
            OnViewChangedNotifier.replaceNotifier(previous);
        }
        return instance;
    }

    private void initFlags() {
    }
}
