/*
 * Replaces the outgoing request body with an EntityAes envelope. It serializes the current body to
 * JSON with Gson and encrypts the UTF-8 bytes with AesCipher, using the key and IV given at
 * construction. It stores the IV and ciphertext as Base64 next to fixed type and algorithm labels.
 * One instance reuses the same key and IV for every request it handles.
 */
package net.brilano.funvideo.analytics;

import android.util.Base64;
import android.util.Log;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.Callback;
import net.brilano.funvideo.api.beans.v2.EntityAes;
import net.brilano.funvideo.utils.GsonProvider;
import net.brilano.funvideo.utils.crypto.AesCipher;

public class AesEncryptCallback implements Callback {

    private byte[] key;
    private byte[] iv;

    public AesEncryptCallback(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    @Override
    public void handle(ApiRequest request, ApiResponse response) {
        // encrypt body
        // this implementation is aes .. cbc
        try {
            EntityAes entityAes = new EntityAes();
            entityAes.setType("vnd.fideo.envelope/aes");
            entityAes.setAlgorithm("aes-256-cbc");
            // This field holds the fixed label "sessionKey", not key material; the real key is
            // never placed in the envelope.
            entityAes.setKey("sessionKey");
            entityAes.setIv(Base64.encodeToString(iv, Base64.NO_WRAP));

            // After this callback the body is an EntityAes, not byte[]. execute casts the body to
            // byte[] once all request callbacks have run, so a later request callback has to
            // serialize the envelope to bytes.
            String json = GsonProvider.getGson().toJson((Object) request.getBody());
            if (ApiRequest.debug) Log.v("ApiLogX", "body before encode: " + json);
            byte[] ivAndCipherText = AesCipher.encrypt(json.getBytes("UTF-8"), key, iv);
            entityAes.setPayload(Base64.encodeToString(ivAndCipherText, Base64.NO_WRAP));
            request.setBody(entityAes);
        } catch (Exception e) {
            // Failures are rethrown unchecked. Inside execute they reach handleException and end
            // as UNKNOWN_ERROR.
            throw new RuntimeException(e);
        }
    }
}
