/*
 * Queries the device's audio once, when the view is created, and lists the titles. A tap posts an
 * AudioSelectedEvent carrying a LocalAudio built from the file's URI, title, duration, preview and
 * artist. There is no loader and no download, so the list stays fixed until the view is created
 * again.
 */
package net.brilano.musicvideo.music.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.music.local.LocalAudioQuery;
import net.brilano.musicvideo.api.beans.LocalAudio;
import net.brilano.musicvideo.music.events.AudioSelectedEvent;
import net.brilano.musicvideo.widgets.tab.TabFragment;

/**
 * The music files on the device; a tap picks one.
 */
public class LocalFragment extends TabFragment {

    public static LocalFragment newInstance() {
        return new LocalFragment();
    }

    @Override
    public int getTitle() {
        return R.string.music_activity_local_tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<Audio2> found = new LocalAudioQuery().queryLocalAudio(getActivity());
        // A null query result becomes an empty list, so the screen shows no rows instead of
        // failing.
        final List<Audio2> audios = found != null ? found : new ArrayList<Audio2>();
        View view = inflater.inflate(R.layout.fragment_music_list_musicvideo, container, false);
        MusicLists.fillList(view, audios, new MusicLists.ItemText<Audio2>() {
            @Override
            public String of(Audio2 item) {
                return item.getTitle();
            }
        }, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the same final list the adapter shows, so the tapped position matches the
                // row.
                Audio2 audio = audios.get(position);
                new AudioSelectedEvent(new LocalAudio(audio.getAudioFile().getUri(), audio.getTitle(),
                        audio.getDuration(), audio.getPreview(), audio.getArtist())).post();
            }
        });
        return view;
    }
}
