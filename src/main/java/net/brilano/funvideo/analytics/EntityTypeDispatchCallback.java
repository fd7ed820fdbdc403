/*
 * Chooses how to parse a 200 response body from its entity-type header. The two envelope types map
 * to EntityAes or EntityRsa; any other value uses the fallback type. Parsing is handed to a new
 * JsonResponseParser on each call, which leaves an envelope body for a later callback such as
 * AesDecryptCallback to decrypt.
 */
package net.brilano.funvideo.analytics;

import android.text.TextUtils;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.Callback;
import net.brilano.funvideo.api.beans.v2.EntityAes;
import net.brilano.funvideo.api.beans.v2.EntityRsa;

public class EntityTypeDispatchCallback implements Callback {

    private Class fallbackClass;

    private com.google.gson.reflect.TypeToken fallbackTypeToken;

    /**
     * The only constructor sets just the fallback TypeToken.
     */
    public <T> EntityTypeDispatchCallback(com.google.gson.reflect.TypeToken<T> type) {
        this.fallbackTypeToken = type;
    }

    @Override
    public void handle(ApiRequest request, ApiResponse response) {
        if (response.getStatusCode() == 200 && response.getBody() != null) {
            // A missing header gives null, which matches neither constant, so the body falls back
            // to the given type.
            String entityType = response.getHeader("entity-type");
            Class entityClass = null;
            if (TextUtils.equals(entityType, "vnd.fideo.envelope/aes")) {
                entityClass = EntityAes.class;
            } else if(TextUtils.equals(entityType, "vnd.fideo.envelope/rsa")) {
                entityClass = EntityRsa.class;
            }
            // For example, "vnd.fideo.envelope/rsa" selects EntityRsa, while "application/json" or
            // no header selects the fallback.
            if (entityClass != null) {
                new JsonResponseParser(entityClass).handle(request, response);
            } else {
                if (fallbackClass != null) {
                    new JsonResponseParser(fallbackClass).handle(request, response);
                } else {
                    new JsonResponseParser(fallbackTypeToken).handle(request, response);
                }
            }
        }
    }
}
