/*
 * Each call builds a fresh javax.crypto Cipher, keys it and processes the whole input in one
 * doFinal; encrypt and decrypt differ only in the mode passed.
 */
package net.brilano.funvideo.utils.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-CBC with PKCS#5 padding. The key is 32 bytes and the iv 16; every failure is rethrown
 * unchecked.
 */
public class AesCipher {

    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        return doFinal(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        return doFinal(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private static byte[] doFinal(int mode, byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // Padding rounds the ciphertext up to whole 16-byte blocks, so 20 input bytes give 32
            // and 16 give 32; decrypt strips it again.
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
