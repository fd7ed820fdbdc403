/*
 * Logs the connection state as one App Event parameter: NONE when no network is available,
 * otherwise WIFI or MOBILE as NetworkUtils.isWifi decides.
 */
package net.brilano.funvideo.cleanup;

import android.content.Context;

import net.brilano.funvideo.utils.NetworkUtils;

public class NetworkEventLogger extends AnalyticsLogger {
    public void logNetworkState(final Context ctx) {
        String netWorkType = "NONE";
        if (NetworkUtils.isNetworkAvailable(ctx)) {
            netWorkType = NetworkUtils.isWifi(ctx)
                    ? "WIFI" : "MOBILE";
        }
        logEventParam("FIDEO_NET", "NET", netWorkType);
    }
}
