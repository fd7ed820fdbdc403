/*
 * Pages trending tags with no count parameter, so ?order=trending.
 */
package net.brilano.funvideo.explore.tags;

public class TrendingTagLoader extends TagLoader {

    @Override
    protected String getOrder() {
        return "trending";
    }
}
