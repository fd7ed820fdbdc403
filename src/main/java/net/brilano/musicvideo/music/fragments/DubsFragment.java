/*
 * Stores the tapped dubs category as the fragment argument, so the inherited loader lists that
 * category's audio.
 */
package net.brilano.musicvideo.music.fragments;

import net.brilano.musicvideo.api.beans.AudioCategory;

/**
 * The audio of one dubs category.
 */
public class DubsFragment extends MusicFragment {

    public static DubsFragment newInstance(AudioCategory category) {
        return withCategory(new DubsFragment(), category);
    }
}
