/*
 * Fills the shared tag list screen with tags from DefaultTopTagLoader, shown in rows by
 * TagUsersAdapter; the base fragment does all the loading, paging and panel switching.
 */
package net.brilano.funvideo.explore.fragments;

import net.brilano.funvideo.explore.adapters.TagListAdapter;
import net.brilano.funvideo.explore.adapters.TagUsersAdapter;
import net.brilano.funvideo.explore.tags.DefaultTopTagLoader;
import net.brilano.funvideo.explore.tags.TagLoader;

public class TopFragment extends BaseTagFragment {

    @Override
    protected TagLoader createLoader() {
        return new DefaultTopTagLoader();
    }

    @Override
    protected TagListAdapter createAdapter() {
        return new TagUsersAdapter(getActivity());
    }
}
