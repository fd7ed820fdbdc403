/*
 * Music list fragment that shows the audio of one AudioCategory2, passed in as an argument. Its
 * loader is a CategoryAudioLoader for that category. The first load starts as soon as the list is
 * set up. If the host activity provides a custom action bar, this fragment sets its own layout on
 * it, and the home button acts as back.
 */
package net.brilano.funvideo.music;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.AudioCategory2;
import net.brilano.funvideo.base.ActionBar;
import net.brilano.funvideo.base.ActionBarHost;
import net.brilano.funvideo.base.BaseListController;

public class CategoryMusicFragment extends MusicFragmentBase
{
    private ActionBar actionBar;

    /**
     * Goes through the builder so the category lands in the fragment arguments, where
     * readArguments_ restores it in onCreate.
     */
    public static CategoryMusicFragment newInstance(AudioCategory2 category) {
        return CategoryMusicFragment_.builder().withCategory(category).build();
    }

    /**
     * Left empty on purpose: loading starts in setupListView, not each time the tab is shown.
     */
    @Override
    public void onShow()
    {
    }

    @Override
    protected MusicAdapter createListAdapter()
    {
        // Uses the application context, so the adapter does not hold the activity.
        Context context = getActivity().getApplicationContext();
        return new MusicAdapter(context, R.drawable.music_dubs_item_cover, R.drawable.btn_pause_sound_dub,
                R.drawable.btn_play_sound_dub, false, false, false);
    }

    @Override
    protected BaseListController createDataSource()
    {
        return createCategoryDataSource();
    }

    /**
     * Reads audioCategory, which is filled from the arguments in onCreate before any view or
     * loader setup.
     */
    protected CategoryAudioLoader createCategoryDataSource()
    {
        return new CategoryAudioLoader(audioCategory);
    }

    /**
     * Set only from the "category" argument; it stays null when the argument is missing.
     */
    protected AudioCategory2 audioCategory; //category pass to fragment

    @Override
    protected void setupListView() {
        super.setupListView();
        // Starts the first load right after the base list setup has run.
        getDataSource().forceRefresh();

    }

    @Override
    protected void initList()
    {
        super.initList();

        // set custom action bar
        FragmentActivity activity = getActivity();
        // The action bar is replaced only when the host implements ActionBarHost; otherwise
        // actionBar stays null.
        if (activity instanceof ActionBarHost)
        {
            actionBar = ((ActionBarHost) activity).getFunActionBar();
            actionBar.setActionBarLayout(R.layout.action_bar_category_music);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean processed = false;
        // The home button triggers the activity's back handling; any other item goes to the base
        // class.
        if (item.getItemId() == android.R.id.home)
        {
            getActivity().onBackPressed();
            processed = true;
        }
        else
        {
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }
}
