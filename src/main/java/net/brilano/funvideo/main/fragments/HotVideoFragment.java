package net.brilano.funvideo.main.fragments;

import net.brilano.funvideo.main.loaders.RecommendFeed;
import net.brilano.funvideo.main.loaders.VideoFeed;

public class HotVideoFragment extends CommonVideoFragment {

    /**
     * Despite its name, this only creates a new fragment.
     */
    public static HotVideoFragment initViews() {
        return new HotVideoFragment();
    }

    @Override
    protected VideoFeed createLoader() {
        return new RecommendFeed();
    }
}
