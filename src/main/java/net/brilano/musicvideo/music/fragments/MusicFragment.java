/*
 * Lists the audio of one category. withCategory stores the category under the "CATEGORY" argument,
 * and createLoader reads it back to build a CategoryAudioLoader and start its refresh.
 */
package net.brilano.musicvideo.music.fragments;

import android.os.Bundle;

import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.music.CategoryAudioLoader;
import net.brilano.musicvideo.api.beans.AudioCategory;

/**
 * The audio of one category.
 */
public class MusicFragment extends DetailFragment {

    public static MusicFragment newInstance(AudioCategory category) {
        return withCategory(new MusicFragment(), category);
    }

    /**
     * Generic so that the caller gets back its own subclass type; DubsFragment.newInstance uses it
     * that way.
     */
    static <T extends MusicFragment> T withCategory(T fragment, AudioCategory category) {
        Bundle args = new Bundle();
        args.putSerializable("CATEGORY", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseListController<Audio2> createLoader() {
        // Needs a fragment made through withCategory; without arguments, getArguments returns null
        // and this line throws.
        CategoryAudioLoader categoryLoader = new CategoryAudioLoader((AudioCategory) getArguments().getSerializable("CATEGORY"));
        categoryLoader.refresh();
        return categoryLoader;
    }
}
