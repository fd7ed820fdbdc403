/*
 * Category grid fragment for dubs. It supplies the URLs for the category list and the top items,
 * plus the adapters and drawables used to show them.
 */
package net.brilano.funvideo.music;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.ApiUrls;

public class DubsCategoryFragment extends GridCategoryFragmentBase
{
    /**
     * Goes through the builder so the returned instance is the subclass that assigns the views.
     */
    public static CategoryFragmentBase newInstance() {
        return DubsCategoryFragment_.builder().build();
    }

	@Override
	protected String getCategoryUrl()
	{
		return ApiUrls.getInstance().getDubsCategoriesUrl();
	}

    @Override
    protected String getItemsUrl()
    {
        return ApiUrls.getInstance().getTopSongsDubsUrl();
    }

    @Override
    protected MusicAdapter createItemAdapter()
    {
        // Uses the application context so the adapter does not hold the activity.
        return new MusicAdapter(getActivity().getApplicationContext(), R.drawable.music_dubs_item_cover,
                R.drawable.ic_pause_dubs_category, R.drawable.ic_play_dubs_category, false, true, false);
    }

    @Override
    protected ITunesCategoryAdapter createCategoryAdapter()
    {
        return new ITunesCategoryAdapter(getActivity().getApplicationContext(), R.drawable.music_category_background_dubs);
    }

	/**
	 * Categories chosen here are passed on without autoplay.
	 */
	@Override
	protected boolean shouldAutoPlay()
	{
		return false;
	}
}
