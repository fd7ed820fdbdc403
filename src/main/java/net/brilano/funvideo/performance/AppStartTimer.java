/*
 * Measures how long the process took to show its first login or main screen, logging elapsed
 * milliseconds only in non-release builds. setProcessStartTime must run before either mark method,
 * and markLoginShown sets a flag that silences any later markMainShown.
 */
package net.brilano.funvideo.performance;

import android.util.Log;

import net.brilano.funvideo.ProcessUtils;

public class AppStartTimer {
  /**
   * Stays -1 until setProcessStartTime is called.
   */
  private static long processStartTime = -1;

  private static boolean loginShown = false;

  public static void setProcessStartTime(long startTime) {
    processStartTime = startTime;
  }

  public static long getProcessStartTime() {
    return processStartTime;
  }

  public static void markLoginShown() {
    loginShown = true;

    if (!ProcessUtils.isReleaseBuild()) {
      Log.d("Performance", "Process start, show LoginActivity spend " + (System.currentTimeMillis() - getProcessStartTime()) + " ms");
    }
  }

  public static void markMainShown() {
    // Once login has been shown, the main screen timing is skipped.
    if (loginShown || ProcessUtils.isReleaseBuild()) return;
    Log.d("Performance", "Process start, show MainActivity spend " + (System.currentTimeMillis() - getProcessStartTime()) + " ms");
  }
}
