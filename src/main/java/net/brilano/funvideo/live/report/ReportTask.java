/*
 * Runs on the Timer's thread. Each run saves now plus six hours as the next report time before it
 * uploads, so a scheduler built later starts from that time.
 */
package net.brilano.funvideo.live.report;

import java.util.TimerTask;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.preference.AppPreferences;

public class ReportTask extends TimerTask {
	@Override
	public void run() {
		new AppPreferences(FunVideoApplication.getInstance()).nextLiveReportTime().put(System.currentTimeMillis() + 21600000L);
		new LiveReportUploader().upload();
	}
}
