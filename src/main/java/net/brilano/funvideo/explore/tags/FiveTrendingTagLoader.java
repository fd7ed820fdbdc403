/*
 * Requests the first five trending tags: the URL ends in ?order=trending&count=5.
 */
package net.brilano.funvideo.explore.tags;

public class FiveTrendingTagLoader extends TrendingTagLoader {

    @Override
    protected String getOrder() {
        return "trending";
    }

    @Override
    protected int getCount() {
        return 5;
    }
}
