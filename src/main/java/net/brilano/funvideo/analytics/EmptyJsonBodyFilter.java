/*
 * Gives JSON requests that have no body an empty JSON object as their body, so a request declared
 * as JSON never goes out bodiless.
 */
package net.brilano.funvideo.analytics;

import android.text.TextUtils;

import java.util.Locale;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.Callback;

public class EmptyJsonBodyFilter implements Callback {

    @Override
    public void handle(ApiRequest request, ApiResponse response) {

        if (request.getBody() == null) {
            String contentType = request.getHeader("Content-Type");
            // Any Content-Type containing "json" in any case matches, e.g. "Application/JSON" or
            // "text/json"; a missing header leaves the body null.
            if (!TextUtils.isEmpty(contentType) && contentType.toLowerCase(
                    Locale.ENGLISH).contains("json")) {
                request.setBody("{}".getBytes());
            }
        }
    }
}
