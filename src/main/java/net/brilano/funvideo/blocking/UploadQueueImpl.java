/*
 * Provides the single UploadQueue instance, made on the first getInstance call with the
 * application context; later calls return it and ignore their argument. The view-change notifier
 * is cleared while the instance is built and restored afterwards.
 */
package net.brilano.funvideo.blocking;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UploadQueueImpl extends UploadQueue {
    private Context appContext;

    private UploadQueueImpl(Context context) {
        appContext = context;
    }

    private void init() {

    }

    private static UploadQueueImpl instance;

    public static UploadQueueImpl getInstance(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
            instance = new UploadQueueImpl(context.getApplicationContext());
            instance.init();
            OnViewChangedNotifier.replaceNotifier(previous);
        }
        return instance;
    }
}
