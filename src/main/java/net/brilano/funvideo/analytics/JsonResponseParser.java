/*
 * Converts a successful JSON response body from raw bytes into a typed object with Gson, using
 * either the Class or the TypeToken given at construction. Each constructor sets only one of the
 * two fields. The Class is checked first.
 */
package net.brilano.funvideo.analytics;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Locale;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.Callback;
import net.brilano.funvideo.utils.GsonProvider;

public class JsonResponseParser implements Callback {

    private Class responseType;
    /**
     * Used for generic targets such as lists, where a plain Class would lose the element type.
     */
    private TypeToken typeToken;

    public <T> JsonResponseParser(Class<T> responseType) {
        this.responseType = responseType;
    }

    public JsonResponseParser(TypeToken typeToken) {
        this.typeToken = typeToken;
    }

    @Override
    public void handle(ApiRequest request, ApiResponse response) {

        if (response.getStatusCode() == 200) {
            if (response.getBody() != null) {
                // A missing header becomes "", which fails the emptiness check below and leaves
                // the body as bytes.
                String contentType = response.getHeaderOrDefault("Content-Type", "")
                        .toLowerCase(Locale.ENGLISH);
                if (!TextUtils.isEmpty(contentType)
                        && contentType.contains("application/json".toLowerCase(
                        Locale.ENGLISH))) {
                    byte[] data = (byte[]) response.getBody();
                    // An empty body becomes null instead of being handed to Gson.
                    if (data.length == 0) {
                        response.setBody(null);
                    }
                    else {
                        try {
                            String json = new String(data, "UTF-8");

                            Gson gson = GsonProvider.getGson();
                            // If neither target is set, for example because a constructor got
                            // null, the body stays raw bytes.
                            if (responseType != null) {
                                response.setBody(gson.fromJson(json, responseType));
                            }
                            else if (typeToken != null) {
                                response.setBody(gson.fromJson(json, typeToken.getType()));
                            }

                        } catch (Exception e) {
                            // The body is cleared before the rethrow so later callbacks never see
                            // the unconverted bytes.
                            response.setBody(null);
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
    }
}
