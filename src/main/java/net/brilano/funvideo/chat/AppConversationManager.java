package net.brilano.funvideo.chat;

import android.content.Context;

import org.a.a.c.c_2;

public final class AppConversationManager extends ConversationManager {
	private static AppConversationManager instance;
	private Context context;
	
	private AppConversationManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Built once, bound to the application context rather than the caller's.
	 */
	public static AppConversationManager instanceFor(Context context) {
		if ( null == instance ) {
			// The value set aside here is restored after the instance is built and registered.
			c_2 previous = c_2.a((c_2) null);
			instance = new AppConversationManager(context.getApplicationContext());
			instance.init();
			c_2.a(previous);
		}
		return instance;
	}

	private void init() {
		register();
	}

}
