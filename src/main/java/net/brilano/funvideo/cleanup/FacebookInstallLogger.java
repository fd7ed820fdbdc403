/*
 * Reports whether the com.facebook.katana package is installed: getApplicationInfo throws when it
 * is absent, so any exception leaves the result false.
 */
package net.brilano.funvideo.cleanup;

import android.content.Context;

public class FacebookInstallLogger extends AnalyticsLogger {

    public static boolean isFacebookInstalled(final Context context) {
        boolean hasLogin = false;
        try {
            context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);

            hasLogin = true;
        } catch (Exception e) {
            // package not installed
        }
        return hasLogin;
    }
}
