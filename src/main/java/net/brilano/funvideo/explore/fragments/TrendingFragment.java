/*
 * Fills the shared tag list screen with trending tags from TrendingTagLoader, shown in rows by
 * TagVideosAdapter; the base fragment does all the loading, paging and panel switching.
 */
package net.brilano.funvideo.explore.fragments;

import net.brilano.funvideo.explore.adapters.TagListAdapter;
import net.brilano.funvideo.explore.adapters.TagVideosAdapter;
import net.brilano.funvideo.explore.tags.TagLoader;
import net.brilano.funvideo.explore.tags.TrendingTagLoader;

public class TrendingFragment extends BaseTagFragment {

    @Override
    protected TagLoader createLoader() {
        return new TrendingTagLoader();
    }

    @Override
    protected TagListAdapter createAdapter() {
        return new TagVideosAdapter(getActivity());
    }
}
