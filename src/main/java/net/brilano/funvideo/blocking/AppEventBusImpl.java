/*
 * Supplies the single concrete AppEventBus, created on the first getInstance call with the
 * application context and returned unchanged after that.
 */
package net.brilano.funvideo.blocking;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppEventBusImpl extends AppEventBus {
	private Context appContext;

	private AppEventBusImpl(Context context) {
		super();
		appContext = context;
	}

	private void init() {
	}

	private static AppEventBusImpl instance;

	public static AppEventBusImpl getInstance(Context context) {
		if (instance == null) {
			// The current view-change notifier is cleared while the instance is built and restored
			// afterwards; later calls ignore their context argument.
			OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
			instance = new AppEventBusImpl(context.getApplicationContext());
			instance.init();
			OnViewChangedNotifier.replaceNotifier(previous);
		}
		return instance;
	}
}
