/*
 * Android service that owns one ReportScheduler for as long as it lives. onCreate builds the
 * scheduler and schedules it, and onDestroy cancels it and drops the reference. onBind returns
 * null, so the service cannot be bound.
 */
package net.brilano.funvideo.live.report;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class LiveReportService extends Service {
	private ReportScheduler reportScheduler;

	@Override
	public void onCreate() {
		super.onCreate();
		startScheduler();
	}

	private void startScheduler() {
		reportScheduler = new ReportScheduler();
		reportScheduler.schedule();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopScheduler();
	}

	private void stopScheduler() {
		if (reportScheduler != null) {
			reportScheduler.cancel();
			reportScheduler = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Starting a service that is already running does not call onCreate again, so repeated
	 * broadcasts do not build a second scheduler.
	 */
	public static void start(Context context) {
		Intent i = new Intent(context, LiveReportService.class);
		context.startService(i);
	}

}
