/*
 * Supplies the iTunes-specific parts of a grid category screen: the top-songs and category URLs
 * from the shared ApiUrls instance, a category adapter, a song adapter, and auto-play turned on.
 * newInstance builds the ITunesCategoryFragment_ subclass, which inflates the layout and binds the
 * views.
 */
package net.brilano.funvideo.music;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.ApiUrls;

public class ITunesCategoryFragment extends GridCategoryFragmentBase {
    public static CategoryFragmentBase newInstance() {
        ITunesCategoryFragment fragment = ITunesCategoryFragment_.builder().build();
        return fragment;
    }

    @Override
    protected String getItemsUrl() {
        return ApiUrls.getInstance().getTopSongsItunesUrl();
    }

    @Override
    protected String getCategoryUrl() {
        return ApiUrls.getInstance().getItunesCategoriesUrl();
    }

    @Override
    protected ITunesCategoryAdapter createCategoryAdapter() {
        // Needs the fragment to be attached, since getActivity is dereferenced; the application
        // context is handed to the adapter.
        return new ITunesCategoryAdapter(getActivity().getApplicationContext(), R.drawable.itunes_default_cover);
    }

    @Override
    protected MusicAdapter createItemAdapter() {
        return new MusicAdapter(getActivity().getApplicationContext(),
                R.drawable.cover_default, R.drawable.music_play_stop, R.drawable.icon_play, true, true);
    }

    @Override
    protected boolean shouldAutoPlay() {
        return true;
    }
}
