/*
 * Lazily builds the one conversation manager, bound to the application context, and registers it
 * on the event bus. Later calls return that same instance and ignore their context argument.
 */
package net.brilano.funvideo.chat;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppConversationManager extends ConversationManager {
	private static AppConversationManager instance;
	private Context context;
	
	private AppConversationManager(Context context) {
		this.context = context;
	}
	
	public static AppConversationManager instanceFor(Context context) {
		if ( null == instance ) {
			// The current view-change notifier is set to null while the manager is built and
			// registered, and is then put back.
			OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
			instance = new AppConversationManager(context.getApplicationContext());
			instance.init();
			OnViewChangedNotifier.replaceNotifier(previous);
		}
		return instance;
	}

	private void init() {
		register();
	}

}
