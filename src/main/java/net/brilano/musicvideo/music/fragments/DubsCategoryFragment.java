/*
 * The dubs tab: a category list loaded from the dubs categories URL and titled with the dubs tab
 * string.
 */
package net.brilano.musicvideo.music.fragments;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.ApiUrls;

public class DubsCategoryFragment extends CategoryFragment {

    public static DubsCategoryFragment newInstance() {
        return new DubsCategoryFragment();
    }

    @Override
    public int getTitle() {
        return R.string.music_activity_dubs_tab;
    }

    @Override
    protected String getCategoryUrl() {
        return ApiUrls.getInstance().getDubsCategoriesUrl();
    }
}
