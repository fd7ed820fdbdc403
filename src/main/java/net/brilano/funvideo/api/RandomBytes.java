/*
 * Returns fresh random bytes from a new SecureRandom per call: 16 bytes for an IV, the AES block
 * size, and 32 bytes for a key, matching the aes-256-cbc label in AesEncryptCallback.
 */
package net.brilano.funvideo.api;

import java.security.SecureRandom;

public class RandomBytes {
    public static byte[] generateIv() {
        return randomBytes(16);
    }

    public static byte[] generateKey() {
        return randomBytes(32);
    }

    public static byte[] randomBytes(int length) {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }
}
