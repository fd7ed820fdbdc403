package net.brilano.funvideo.api.beans.v2;

import java.io.Serializable;

/**
 * Width and height of a video in pixels.
 */
public class FideoSize implements Serializable {
    private int width;
    private int height;

    public FideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
