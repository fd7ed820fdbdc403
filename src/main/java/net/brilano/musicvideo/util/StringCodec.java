package net.brilano.musicvideo.util;

/**
 * Only MediaStorage.transformName names this, and nothing calls that; it does no transform.
 */
public class StringCodec {

    public static String transform(String name) {
        throw new UnsupportedOperationException();
    }
}
