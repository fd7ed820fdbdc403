/*
 * Each subclass names a category URL. onCreateView builds an AudioCategoryLoader for that URL,
 * shows the loader's items by name in the shared list layout, gives the loader the list's adapter
 * and starts a refresh. A tap converts the tapped AudioCategory2 into an AudioCategory through a
 * JSON round trip and passes it to the hosting activity. onDestroyView cancels any pending
 * loading.
 */
package net.brilano.musicvideo.music.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.AudioCategory2;
import net.brilano.funvideo.music.AudioCategoryLoader;
import net.brilano.musicvideo.api.beans.AudioCategory;
import net.brilano.musicvideo.widgets.tab.TabFragment;

/**
 * The audio categories from the server; a tap hands the category to the hosting activity, which
 * must be a CategoryListener.
 */
public abstract class CategoryFragment extends TabFragment {

    /**
     * The hosting activity must implement this; otherwise the cast in the click handler throws
     * ClassCastException.
     */
    public interface CategoryListener {
        void onCategorySelected(AudioCategory category, CategoryFragment fragment);
    }

    /**
     * Replaced by a new loader each time the view is created.
     */
    private AudioCategoryLoader loader;

    protected abstract String getCategoryUrl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loader = new AudioCategoryLoader(getCategoryUrl());
        View view = inflater.inflate(R.layout.fragment_music_list_musicvideo, container, false);
        ListView listView = MusicLists.fillList(view, loader.getItems(),
                new MusicLists.ItemText<AudioCategory2>() {
                    @Override
                    public String of(AudioCategory2 item) {
                        return item.getName();
                    }
                }, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ((CategoryListener) getActivity()).onCategorySelected(
                                MusicLists.copy(loader.getItem(position), AudioCategory.class), CategoryFragment.this);
                    }
                });
        // The loader gets the ArrayAdapter that fillList built over the loader's own items list.
        loader.setAdapter((BaseAdapter) listView.getAdapter());
        loader.refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending loads are cancelled with the view, so none keeps running for a list that no
        // longer exists.
        loader.cancelPending();
    }
}
