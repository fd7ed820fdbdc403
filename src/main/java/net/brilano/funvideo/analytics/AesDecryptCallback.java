/*
 * Turns an encrypted 200 response back into a typed object. If the body is already an EntityAes
 * envelope and a key was given, it Base64-decodes the payload and IV, decrypts the payload with
 * AesCipher, and parses the UTF-8 JSON with Gson. It then replaces the response body with the
 * result. An earlier response callback has to parse the raw bytes into EntityAes first; any other
 * body is left as it is.
 */
package net.brilano.funvideo.analytics;

import android.util.Base64;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.Callback;
import net.brilano.funvideo.api.beans.v2.EntityAes;
import net.brilano.funvideo.utils.GsonProvider;
import net.brilano.funvideo.utils.crypto.AesCipher;

public class AesDecryptCallback implements Callback {
    private byte[] key;
    private com.google.gson.reflect.TypeToken typeToken;
    private Class entityClass;

    /**
     * Each constructor sets only one target, either a class or a TypeToken. handle checks
     * entityClass first and uses the token only when no class was given.
     */
    public <T> AesDecryptCallback(byte[] key, Class<T> entityclass) {
        this.key = key;
        this.entityClass = entityclass;
    }

    public <T> AesDecryptCallback(byte[] key, com.google.gson.reflect.TypeToken<T> type) {
        this.key = key;
        this.typeToken = type;
    }

    @Override
    public void handle(ApiRequest request, ApiResponse response) {
        try {
            if (response.getStatusCode() == 200) {
                Object body = response.getBody();

                // Without a key, or when the body is not an envelope, the body stays untouched, so
                // plain responses pass through this callback unchanged.
                if (key != null && body != null && body instanceof EntityAes) {
                    byte[] payload = Base64.decode(((EntityAes) body).getPayload(), Base64.NO_WRAP);
                    String ivString = ((EntityAes) body).getIv();

                    byte[] iv = Base64.decode(ivString, Base64.NO_WRAP);
                    // Decrypt
                    byte[] data = AesCipher.decrypt(payload, key, iv);
                    // The decrypted bytes are read as UTF-8 JSON. For example, a decrypted payload
                    // of {"id":1} parsed with entityClass becomes an instance of that class.
                    if (entityClass != null) {
                        response.setBody(GsonProvider.getGson().fromJson(new String(data, "UTF-8"), entityClass));
                    } else {
                        response.setBody(GsonProvider.getGson().fromJson(new String(data, "UTF-8"), typeToken.getType()));
                    }
                }
            }
        } catch (Exception e) {
            // Base64, decryption, charset and JSON failures are all rethrown unchecked. In
            // ApiRequest.onResponse they are caught and the response becomes RESPONSE_ERROR.
            throw new RuntimeException(e);
        }
    }
}
