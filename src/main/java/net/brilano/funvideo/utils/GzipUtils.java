/*
 * Inflates a whole gzip payload held in memory into a new byte array, reading in 8 KB chunks; any
 * failure, including input that is not gzip, reaches the caller as a RuntimeException.
 */
package net.brilano.funvideo.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

public class GzipUtils {

    /**
     * Inflates gzip data; a failure is rethrown unchecked.
     */
    public static byte[] decompress(byte[] data) {
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            // Four times the input is only a starting capacity and the stream grows past it when
            // needed, e.g. 1,000 input bytes start a 4,000-byte buffer.
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
