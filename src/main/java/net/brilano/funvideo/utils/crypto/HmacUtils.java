/*
 * Signs a byte array with HMAC-SHA256 under a key and returns single-line Base64, rethrowing any
 * failure unchecked.
 */
package net.brilano.funvideo.utils.crypto;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {

    /**
     * Returns the Base64 (no wrap) HMAC-SHA256 of data under key.
     */
    public static String sign(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            // The 32-byte digest becomes 44 Base64 characters; NO_WRAP keeps out line breaks.
            return Base64.encodeToString(mac.doFinal(data), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
