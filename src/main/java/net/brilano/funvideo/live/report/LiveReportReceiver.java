/*
 * Starts the live-report service whenever a shutdown, boot-completed, user-present, date-changed
 * or connectivity-change broadcast arrives. Any other action is ignored, and so is an empty action
 * or a null intent.
 */
package net.brilano.funvideo.live.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

public class LiveReportReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;

		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			if (Intent.ACTION_SHUTDOWN.equals(action) || Intent.ACTION_BOOT_COMPLETED.equals(action)
				|| Intent.ACTION_USER_PRESENT.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)
				|| ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				LiveReportService.start(context);
			}
		}
	}
}
