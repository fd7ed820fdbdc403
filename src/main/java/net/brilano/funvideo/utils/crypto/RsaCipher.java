/*
 * Encrypts bytes with an RSA public key given as a Base64 X.509 key string, using PKCS#1 v1.5
 * padding from the BC provider, optionally returning the ciphertext as unwrapped Base64; every
 * failure is rethrown unchecked.
 */
package net.brilano.funvideo.utils.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {

    public static String encryptToBase64(byte[] raw, String publicKey) {
        byte[] encodedBytes = encrypt(raw, publicKey);
        return new String(Base64.encode(encodedBytes, Base64.NO_WRAP));
    }

    public static byte[] encrypt(byte[] raw, String publicKey) {
        try {
            // PKCS#1 padding caps the input at the key length in bytes minus 11, e.g. 245 bytes
            // for a 2048-bit key; longer input makes doFinal throw.
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding", "BC");
            PublicKey key = loadPublicKey(publicKey);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(raw);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static PublicKey loadPublicKey(String key) {
        try {
            byte[] buffer = Base64.decode(key.getBytes("UTF-8"), Base64.NO_WRAP);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
