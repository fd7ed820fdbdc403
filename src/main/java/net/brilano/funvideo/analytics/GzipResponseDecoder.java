/*
 * Inflates gzip-encoded successful responses in place, replacing the raw body bytes with the
 * decompressed bytes.
 */
package net.brilano.funvideo.analytics;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.Callback;
import net.brilano.funvideo.utils.GzipUtils;

public class GzipResponseDecoder implements Callback {

    @Override
    public void handle(ApiRequest request, ApiResponse response) {

        // Only 200 responses are touched; other statuses keep whatever encoding they arrived with.
        if (response.getStatusCode() == 200) {
            String encode = response.getHeaderOrDefault(
                    "Content-Encoding", "");
            // The header must equal "gzip" apart from case, so a list such as "gzip, br" is left
            // undecoded.
            if (encode.equalsIgnoreCase("gzip")) {
                if (response.getBody() != null) {

                    // The cast assumes the body is still raw bytes, so this has to run before a
                    // parser replaces it with an object.
                    response.setBody(GzipUtils.decompress((byte[]) response.getBody()));
                }
            }
        }
    }
}
