package net.brilano.musicvideo.music.fragments;

import net.brilano.funvideo.api.ApiUrls;

public class MusicCategoryFragment extends CategoryFragment {

    @Override
    public String getTitle() {
        return "Music";
    }

    @Override
    protected String getCategoryUrl() {
        return ApiUrls.getInstance().getItunesCategoriesUrl();
    }
}
