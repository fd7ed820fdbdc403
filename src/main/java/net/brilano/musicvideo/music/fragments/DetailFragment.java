/*
 * Subclasses supply the loader of Audio2 items and may supply a layout. onCreateView lists the
 * items and links the loader to the list's adapter. A tap starts a DownloadTask for the item; on
 * success, the item, copied into an Audio that carries the saved path, is posted as an
 * AudioSelectedEvent from the main thread. The downloader field marks a download in progress,
 * which allows only one at a time, and close cancels it along with pending loading.
 */
package net.brilano.musicvideo.music.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.storage.DownloadTask;
import net.brilano.musicvideo.api.beans.Audio;
import net.brilano.musicvideo.music.events.AudioSelectedEvent;
import net.brilano.musicvideo.toast.ToastUtils;
import net.brilano.musicvideo.utils.ThreadUtils;

/**
 * The audio of one source, opened over the tabs. A tap downloads the audio and posts it as
 * picked.
 */
public abstract class DetailFragment extends Fragment {

    /**
     * Protected so subclasses can read it; createLoader makes a new one in each onCreateView.
     */
    protected BaseListController<Audio2> loader;
    /**
     * Non-null only from the start of a download until it succeeds, fails or is cancelled.
     */
    private DownloadTask downloader;

    protected abstract BaseListController<Audio2> createLoader();

    /**
     * The view that holds the list (R.id.list_view); subclasses may give one with more views.
     */
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_music_list_musicvideo, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createLoader runs before the layout is inflated, so it can use the fragment's arguments
        // but not its views.
        loader = createLoader();
        View view = inflateView(inflater, container);
        ListView listView = MusicLists.fillList(view, loader.getItems(),
                new MusicLists.ItemText<Audio2>() {
                    @Override
                    public String of(Audio2 item) {
                        // Shows, for example, "Song - Band", or just "Song" when the artist is
                        // null.
                        return item.getArtist() == null ? item.getTitle() : item.getTitle() + " - " + item.getArtist();
                    }
                }, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        pick(loader.getItem(position));
                    }
                });
        loader.setAdapter((BaseAdapter) listView.getAdapter());
        return view;
    }

    private void pick(Audio2 item) {
        // Items without a download URL, and taps made while a download runs, are ignored.
        if (item.getDownloadUrl() == null || downloader != null) {
            return;
        }
        final Audio audio = MusicLists.copy(item, Audio.class);
        downloader = DownloadTask.DownloadTaskBuilder.forAudio(item).setListener(new DownloadTask.NoOpListener() {
            @Override
            public void onSuccess() {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null downloader here means close ran first, so a success that arrives
                        // late posts nothing.
                        if (downloader != null) {
                            audio.setDownloadPath(downloader.getSavePath());
                            downloader = null;
                            new AudioSelectedEvent(audio).post();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                // Clearing the marker lets another tap try again.
                downloader = null;
                ToastUtils.showToast(R.string.download_music_fail);
            }
        }).build();
        downloader.start();
    }

    /**
     * Stops loading and any download, as the pane goes away.
     */
    public void close() {
        // Also called when no download is running; then only loading is cancelled.
        loader.cancelPending();
        if (downloader != null) {
            downloader.cancel();
            downloader = null;
        }
    }
}
