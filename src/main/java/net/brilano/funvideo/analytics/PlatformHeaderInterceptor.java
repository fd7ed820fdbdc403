/*
 * Stamps every request with fixed platform, OS release, app version and entity-set headers.
 */
package net.brilano.funvideo.analytics;

import android.os.Build;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.Callback;

public class PlatformHeaderInterceptor implements Callback {

    @Override
    public void handle(ApiRequest request, ApiResponse response) {

        // addHeader returns the request, which lets the four calls chain; the OS release is read
        // from the running device.
        request.addHeader("X-Platform", "Android")
                .addHeader("X-Platform-Version", Build.VERSION.RELEASE)
                .addHeader("X-App-Version", "4.0.2.1772")
                .addHeader("X-Accept-entity-Set", "V1");
    }
}
