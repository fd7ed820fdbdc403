/*
 * Runs ReportTask every six hours on a java.util.Timer. The first run is at the next report time
 * stored in AppPreferences, so a new scheduler carries on from the saved time.
 */
package net.brilano.funvideo.live.report;

import java.util.Date;
import java.util.Timer;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.preference.AppPreferences;

public class ReportScheduler {
	private Timer timer;

	public void schedule() {
		// Any earlier timer is cancelled first, so calling schedule twice leaves only one timer
		// running.
		cancel();
		AppPreferences appPreferences = new AppPreferences(FunVideoApplication.getInstance());
		long nextLiveReportTime = appPreferences.nextLiveReportTime().get();
		// Zero means no time has been saved yet, so the first run is now and now plus 21600000 ms
		// (six hours) is stored. For example, a first call at time T runs at once and saves T+6h.
		if (nextLiveReportTime == 0) {
			nextLiveReportTime = System.currentTimeMillis();
			appPreferences.nextLiveReportTime().put(nextLiveReportTime + 21600000L);
		}
		// If the stored time is already in the past, the Timer runs the first task right away.
		timer = new Timer();
		// repeats every 6 hours
		timer.schedule(new ReportTask(), new Date(nextLiveReportTime), 21600000L);
	}

	public void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
