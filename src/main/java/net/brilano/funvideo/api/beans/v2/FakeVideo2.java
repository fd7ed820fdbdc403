package net.brilano.funvideo.api.beans.v2;

/**
 * A list item that stands in a video list without being a video, such as an ad slot; its type names what it is.
 */
public class FakeVideo2 extends Video2 {

    public FakeVideo2(String type) {
        setType(type);
    }
}
