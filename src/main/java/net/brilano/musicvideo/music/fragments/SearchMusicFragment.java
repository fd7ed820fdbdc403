package net.brilano.musicvideo.music.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.music.AudioListLoader;

/**
 * Audio found by the words typed in the search box.
 */
public class SearchMusicFragment extends DetailFragment {

    public static SearchMusicFragment newInstance() {
        return new SearchMusicFragment();
    }

    @Override
    protected BaseListController<Audio2> createLoader() {
        return new AudioListLoader();
    }

    @Override
    protected void addHeader(LinearLayout layout) {
        EditText searchView = new EditText(getActivity());
        searchView.setSingleLine(true);
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String query = v.getText().toString().trim();
                if (query.length() > 0) {
                    ((AudioListLoader) loader).setQuery(query);
                }
                return true;
            }
        });
        layout.addView(searchView);
    }
}
