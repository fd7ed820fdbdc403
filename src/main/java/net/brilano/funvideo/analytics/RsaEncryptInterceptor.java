/*
 * Replaces a byte request body with the output of EntityRsa.pack, using the key and IV supplied at
 * construction; requests without a body pass through unchanged.
 */
package net.brilano.funvideo.analytics;

import net.brilano.funvideo.api.beans.v2.EntityRsa;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.Callback;

public class RsaEncryptInterceptor implements Callback {

    /**
     * The arrays are kept by reference, so later changes by the caller affect later requests.
     */
    private byte[] key;
    private byte[] iv;

    public RsaEncryptInterceptor(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    @Override
    public void handle(ApiRequest request, ApiResponse response) {
        // The body must already be bytes, so this runs after serialization; an object body would
        // fail the cast.
        byte[] body = (byte[]) request.getBody();
        if (body != null) {
            byte[] secretBody = EntityRsa.pack(body, key, iv);
            request.setBody(secretBody);
        }
    }
}
