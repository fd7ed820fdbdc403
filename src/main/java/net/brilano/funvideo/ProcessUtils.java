package net.brilano.funvideo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;

/**
 * Which process the app runs in, and whether it is a release build.
 */
public class ProcessUtils {

    /**
     * True in a release (not debuggable) build. The debug flags elsewhere are the inverse of
     * this.
     */
    public static boolean isReleaseBuild() {
        Context context = FunVideoApplication.getAppContext();
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    /**
     * The main process is the one named after the package.
     */
    public static boolean isMainProcess() {
        Context context = FunVideoApplication.getAppContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = Process.myPid();
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }

    public static void assertMainProcess() {
        if (!isMainProcess()) {
            throw new IllegalStateException("Not in the main process");
        }
    }
}
