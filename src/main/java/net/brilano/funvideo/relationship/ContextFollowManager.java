/*
 * Keeps one process-wide FollowManager instance, created on the first obtain call and bound to the
 * application context.
 */
package net.brilano.funvideo.relationship;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContextFollowManager extends FollowManager {

    private static ContextFollowManager instance;

    private Context appContext;

    private ContextFollowManager(Context appContext) {
        this.appContext = appContext;
    }

    public static ContextFollowManager obtain(Context appContext) {
        if (instance == null) {
            // The current AndroidAnnotations view notifier is set to null while the instance is
            // built and restored afterwards, so nothing registered during construction reaches the
            // caller's notifier.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is kept, so the singleton holds no Activity.
            instance = new ContextFollowManager(appContext.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance;
    }

    // Nothing to inject.
    private void init_() {
    }
}
