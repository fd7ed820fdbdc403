/*
 * Turns an object request body into UTF-8 JSON bytes when the request is declared as JSON, and
 * records their byte count in Content-Length.
 */
package net.brilano.funvideo.analytics;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.Callback;
import net.brilano.funvideo.utils.GsonProvider;

public class JsonRequestSerializer implements Callback {

    @Override
    public void handle(ApiRequest request, ApiResponse response) {

        try {
            if (request.getBody() != null) {
                String contentType = request.getHeader("Content-Type");
                // This check is stricter than the empty-body filter: the header must contain
                // "application/json", so "text/json" is skipped.
                if (!TextUtils.isEmpty(contentType) && contentType.toLowerCase(
                        Locale.ENGLISH).contains(
                        "application/json".toLowerCase(Locale.ENGLISH))) {

                    Object body = request.getBody();

                    // The body object, whatever its type, goes through the shared Gson instance.
                    String payload = GsonProvider.getGson().toJson(body);

                    if (ApiRequest.debug) {
                        Log.v("ApiLogX", "body: " + payload);
                    }

                    // Content-Length comes from the encoded bytes, not the string length, so a
                    // character such as "é" counts as 2.
                    byte[] data = payload.getBytes("UTF-8");
                    request.setBody(data);
                    request.addHeader("Content-Length", String.valueOf(data.length));
                }
            }
        } catch (Exception ex) {
            // Encoding and serialization failures surface as an unchecked exception, which stops
            // this request.
            throw new RuntimeException(ex);
        }
    }
}
