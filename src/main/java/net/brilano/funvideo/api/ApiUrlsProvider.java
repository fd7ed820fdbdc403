/*
 * Keeps one lazily made ApiUrls instance tied to the application context; obtain builds it on the
 * first call and returns that same object afterwards.
 */
package net.brilano.funvideo.api;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApiUrlsProvider extends ApiUrls {

    private static ApiUrlsProvider instance;

    private Context context;

    private ApiUrlsProvider(Context context) {
        this.context = context;
    }

    public static ApiUrlsProvider obtain(Context context) {
        if (instance == null) {
            // The value replaceNotifier returns is put back once initialize ends.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Storing the application context rather than the one passed in keeps the static
            // instance from holding an activity.
            instance = new ApiUrlsProvider(context.getApplicationContext());
            instance.initialize();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void initialize() {
    }
}
