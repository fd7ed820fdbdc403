/*
 * Builds the song list for one iTunes category. newInstance passes the category through the
 * builder's arguments, and the overrides supply an iTunes audio loader for that category and a
 * MusicAdapter using the default cover and play/stop icons.
 */
package net.brilano.funvideo.music;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.AudioCategory2;

public class ITunesCategoryMusicFragment extends CategoryMusicFragment {

    public static ITunesCategoryMusicFragment newInstance(AudioCategory2 audioCategory) {
        return ITunesCategoryMusicFragment_.builder().withCategory(audioCategory).build();
    }

    @Override
    protected ITunesCategoryAudioLoader createCategoryDataSource() {
        return new ITunesCategoryAudioLoader(audioCategory);
    }

    @Override
    protected MusicAdapter createListAdapter() {
        return new MusicAdapter(getActivity().getApplicationContext(), R.drawable.cover_default,
                R.drawable.music_play_stop, R.drawable.icon_play, true, false, true);
    }
}
