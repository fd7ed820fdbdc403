/*
 * Only chooses the loader, a TrendingFeed; CommonVideoFragment does the loading and display, and
 * newInstance passes no arguments.
 */
package net.brilano.funvideo.main.fragments;

import net.brilano.funvideo.main.loaders.TrendingFeed;
import net.brilano.funvideo.main.loaders.VideoFeed;

public class LatestVideoFragment extends CommonVideoFragment {

    /**
     * Creates a new fragment with no arguments.
     */
    public static LatestVideoFragment newInstance() {
        return new LatestVideoFragment();
    }

    @Override
    protected VideoFeed createLoader() {
        return new TrendingFeed();
    }
}
