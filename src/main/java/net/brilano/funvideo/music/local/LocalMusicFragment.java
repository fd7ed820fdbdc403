/*
 * Local-music tab: gives MusicFragmentBase a loader that reads audio stored on the device, plus a
 * MusicAdapter for its rows. Instances are built through the LocalMusicFragment_ builder.
 */
package net.brilano.funvideo.music.local;

import net.brilano.funvideo.R;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.music.MusicAdapter;
import net.brilano.funvideo.music.MusicFragmentBase;

public class LocalMusicFragment extends MusicFragmentBase {

    public static LocalMusicFragment newInstance() {
        // Goes through the builder so that the view-binding subclass is the one instantiated.
        return LocalMusicFragment_.builder().build();
    }

    @Override
    protected BaseListController createDataSource() {
        return new LocalMusicLoader(getActivity());
    }

    @Override
    protected MusicAdapter createListAdapter() {
        // Icons are shown, titles hidden and playback allowed.
        return new MusicAdapter(getActivity().getApplicationContext(), R.drawable.cover_default, R.drawable.music_play_stop, R.drawable.icon_play, true, false, true);
    }

}
