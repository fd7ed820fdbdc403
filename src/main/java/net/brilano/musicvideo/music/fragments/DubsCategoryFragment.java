package net.brilano.musicvideo.music.fragments;

import net.brilano.funvideo.api.ApiUrls;

public class DubsCategoryFragment extends CategoryFragment {

    public static DubsCategoryFragment newInstance() {
        return new DubsCategoryFragment();
    }

    @Override
    public String getTitle() {
        return "Dubs";
    }

    @Override
    protected String getCategoryUrl() {
        return ApiUrls.getInstance().getDubsCategoriesUrl();
    }
}
