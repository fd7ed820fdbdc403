package net.brilano.funvideo.api.beans.v2;

/**
 * A video list item that shows a popularize banner.
 */
public class PopularizeVideo2 extends Video2 {
    private Popularize popularize;

    public Popularize getPopularize() {
        return popularize;
    }

    public void setPopularize(Popularize popularize) {
        this.popularize = popularize;
    }

    public PopularizeVideo2(String type) {
        setType(type);
    }
}
