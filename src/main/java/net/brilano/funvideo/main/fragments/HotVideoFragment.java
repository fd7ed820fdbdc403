/*
 * Backs CommonVideoFragment's shared video-list handling with a RecommendFeed; newInstance just
 * constructs it with no arguments.
 */
package net.brilano.funvideo.main.fragments;

import net.brilano.funvideo.main.loaders.RecommendFeed;
import net.brilano.funvideo.main.loaders.VideoFeed;

public class HotVideoFragment extends CommonVideoFragment {

    /**
     * Creates a new fragment.
     */
    public static HotVideoFragment newInstance() {
        return new HotVideoFragment();
    }

    @Override
    protected VideoFeed createLoader() {
        return new RecommendFeed();
    }
}
