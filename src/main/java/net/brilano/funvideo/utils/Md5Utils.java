/*
 * Hashes text with MD5 and renders the 16-byte digest as 32 uppercase hex characters.
 */
package net.brilano.funvideo.utils;

import java.security.MessageDigest;

public class Md5Utils {
    public static String md5(String data) {
        // getBytes() uses the platform default charset, so hashes of non-ASCII text depend on that
        // charset.
        return md5Hex(data.getBytes());
    }

    private static String md5Hex(byte[] data) {
        return toHex(md5Digest(data));
    }

    public static byte[] md5Digest(byte[] data) {
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(data);
            return messagedigest.digest();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String toHex(byte[] data) {
        char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
                'E', 'F' };

        char[] out = new char[data.length * 2];
        int i = 0;
        for (byte b : data) {
            // Each byte yields two digits, high nibble first; masking with 0x0f after the shift
            // drops the sign-extended bits, so byte 0xAB gives A then B.
            out[i++] = digits[(b >>> 4) & 0x0f];
            out[i++] = digits[b & 0x0f];
        }
        return new String(out);
    }
}
