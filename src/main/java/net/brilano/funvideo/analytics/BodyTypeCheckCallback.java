/*
 * Checks that a 200 response body is no longer raw bytes, throwing if it is still byte[]. Placed
 * after the parsing callbacks, it catches a response that no parser converted; within
 * ApiRequest.onResponse the throw turns the response into RESPONSE_ERROR.
 */
package net.brilano.funvideo.analytics;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.Callback;

public class BodyTypeCheckCallback implements Callback {
    @Override
    public void handle(ApiRequest request, ApiResponse response) {
        if (response.getStatusCode() == 200) {
            Object body = response.getBody();
            if (body != null && body instanceof byte[]) {
                throw new RuntimeException("Body should not be instance of byte[].");
            }
        }
    }
}
