/*
 * Shows music search results in a list. It gives the MusicFragmentBase list code a MusicAdapter
 * and an AudioListLoader, and search cancels pending work before handing the loader a new query.
 * When the activity is an ActionBarHost, it swaps the action bar to a search layout and searches
 * from that bar's field on the search action, Enter or the right-hand action item; the home item
 * clears the field. Instances come from the SearchMusicFragment_ builder.
 */
package net.brilano.funvideo.music;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.base.ActionBar;
import net.brilano.funvideo.base.ActionBarHost;
import net.brilano.funvideo.base.BaseListController;

public class SearchMusicFragment extends MusicFragmentBase {
    private EditText searchView;
    private ActionBar actionBar;

    public static SearchMusicFragment newInstance() {
        // Returns the SearchMusicFragment_ subclass, whose onViewChanged binds listView and the
        // empty, loading and error views and then calls initList.
        return SearchMusicFragment_.builder().build();
    }

    @Override
    protected MusicAdapter createListAdapter() {
        // Passing the application context gives the adapter no reference to the activity.
        return new MusicAdapter(getActivity().getApplicationContext(),
                R.drawable.music_dubs_item_cover,
                R.drawable.btn_pause_sound_dub,
                R.drawable.btn_play_sound_dub,
                false,
                false,
                false);
    }

    @Override
    protected BaseListController createDataSource() {
        return new AudioListLoader();
    }

    @Override
    protected void setupRefreshView() {
        // Refresh by pulling is turned off for the results, and a touch listener is attached
        // instead.
        listView.setRefreshEnabled(false);
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Move focus to the list when it is touched.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    listView.requestFocus();
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles item clicks after taking focus.
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Only an ActionBarHost supplies a search field; in any other host searchView stays null,
        // which searchFromInput checks for.
        if (activity instanceof ActionBarHost) {
            actionBar = ((ActionBarHost) activity).getFunActionBar();
            actionBar.setActionBarLayout(R.layout.action_bar_search);
            searchView = (EditText)actionBar.getTitleContainer().findViewById(R.id.search_view);
            searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    boolean handled = false;

                    if (actionId == EditorInfo.IME_ACTION_SEARCH || ((event != null) && (event
                            .getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

                        searchFromInput();
                        handled = true;
                    }

                    return handled;
                }

            });
        }
    }

    private void searchFromInput() {
        if (searchView != null && searchView.getText() != null) {
            search(searchView.getText().toString());
        }
    }

    public void search(String query) {
        // Pending loads are cancelled before the new query is set; the cast relies on
        // createDataSource having supplied the data source as an AudioListLoader.
        getDataSource().cancelPending();
        ((AudioListLoader) getDataSource()).setQuery(query);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        int itemId = item.getItemId();
        // Clears the field without starting a search; it relies on searchView having been set in
        // onActivityCreated.
        if (itemId == android.R.id.home) {
            searchView.setText("");
            ret = true;
        } else if (itemId == R.id.action_bar_right) {
            searchFromInput();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
