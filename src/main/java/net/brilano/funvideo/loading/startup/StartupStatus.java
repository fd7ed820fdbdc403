/*
 * Reports whether start-up is still running. If the application has no startup checker, start-up
 * counts as not running.
 */
package net.brilano.funvideo.loading.startup;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.StartupChecker;

public class StartupStatus {
	public static boolean isStartupRunning() {
		StartupChecker startupChecker = FunVideoApplication.getInstance().getStartupChecker();
		return startupChecker != null && startupChecker.isRunning();
	}
}
