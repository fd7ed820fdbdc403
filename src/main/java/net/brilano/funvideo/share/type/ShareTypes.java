/*
 * Nests the enum naming the two share kinds, VIDEO_URI and VIDEO.
 */
package net.brilano.funvideo.share.type;

public class ShareTypes {

    public enum ShareType {
        VIDEO_URI,
        VIDEO
    }
}
