/*
 * Encrypts bytes with an RSA public key supplied as Base64 text, using PKCS#1 v1.5 padding from
 * the "BC" provider. encryptToBase64 calls encrypt, which calls parsePublicKey, and any checked
 * failure in parsing or encryption comes back wrapped in a RuntimeException.
 */
package net.brilano.musicvideo.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {
    public static String encryptToBase64(byte[] inputBytes, String keyString) {
        byte[] encrypted = encrypt(inputBytes, keyString);
        return new String(Base64.encode(encrypted, Base64.NO_WRAP));
    }

    public static byte[] encrypt(byte[] inputBytes, String keyString) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, parsePublicKey(keyString));
            // doFinal rejects input longer than the key size minus the 11 bytes of PKCS#1 padding,
            // for example more than 245 bytes with a 2048-bit key, and that failure is wrapped
            // like the others.
            return cipher.doFinal(inputBytes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static PublicKey parsePublicKey(String keyString) {
        try {
            // The text must be Base64 of an X.509-encoded public key, which is the form
            // X509EncodedKeySpec expects.
            byte[] keyArray = Base64.decode(keyString.getBytes("UTF-8"), Base64.NO_WRAP);
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyArray);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
            return keyFactory.generatePublic(publicKeySpec);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
