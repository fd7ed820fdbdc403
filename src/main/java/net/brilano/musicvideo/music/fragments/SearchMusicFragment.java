/*
 * Supplies a search screen for audio: the list comes from an AudioListLoader, and the layout's
 * search box feeds that loader. When the keyboard action key is pressed in the box, the trimmed
 * text becomes the loader's query.
 */
package net.brilano.musicvideo.music.fragments;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.brilano.funvideo.R;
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
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_music_search_musicvideo, container, false);
        EditText searchView = (EditText) view.findViewById(R.id.search_view);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String query = v.getText().toString().trim();
                // Text of only spaces trims to an empty string, so input such as "   " never
                // reaches setQuery and the loader keeps its current query.
                if (query.length() > 0) {
                    ((AudioListLoader) loader).setQuery(query);
                }
                // Returns true for every editor action, blank or not, so the action counts as
                // consumed either way.
                return true;
            }
        });
        return view;
    }
}
