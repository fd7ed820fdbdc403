/*
 * The music tab: a category list loaded from getItunesCategoriesUrl and titled with the music tab
 * string.
 */
package net.brilano.musicvideo.music.fragments;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.ApiUrls;

public class MusicCategoryFragment extends CategoryFragment {

    @Override
    public int getTitle() {
        return R.string.music_activity_music_tab;
    }

    @Override
    protected String getCategoryUrl() {
        return ApiUrls.getInstance().getItunesCategoriesUrl();
    }
}
