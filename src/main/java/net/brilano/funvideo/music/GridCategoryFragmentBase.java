/*
 * Category fragment that places a header above the category list. The header holds a nested list
 * of audio items from a UriAudioLoader, and the categories below come from an AudioCategoryLoader.
 * A tap on a header item stops playback and passes the audio to the host's OnAudioPickListener. A
 * category click goes through the category adapter to the host's CategorySelectionListener.
 * Playback is stopped when the fragment becomes invisible, when a MusicEvent arrives on the bus,
 * or when the views are destroyed.
 */
package net.brilano.funvideo.music;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.api.beans.v2.AudioCategory2;
import net.brilano.funvideo.events.Bus;

public abstract class GridCategoryFragmentBase extends CategoryFragmentBase implements
    MusicPlayerController.PlaybackListener,
    ITunesCategoryAdapter.OnCategoryClickListener,
    MusicAdapter.OnItemClickListener {

    private HeaderListView headerListView;
    private MusicAdapter audioAdapter;
    private MusicPlayerController playbackController;
    private BusSubscriber busSubscriber;

    /**
     * Loader for the header's audio items. It is created in setupHeader and destroyed in
     * onDestroyView, apart from the category loader.
     */
    private UriAudioLoader itemDataSource;

    @Override
    protected AudioCategoryLoader createDataSource() {
        return new AudioCategoryLoader(getCategoryUrl());
    }

    /**
     * The category adapter shares the base loader and reports clicks through onCategoryClick
     * instead of the list's item listener.
     */
    @Override
    protected BaseAdapter createAdapter() {
        ITunesCategoryAdapter categoryAdapter = createCategoryAdapter();
        categoryAdapter.setDataSource(getDataSource());
        categoryAdapter.setOnCategoryClickListener(this);
        return categoryAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller and the bus subscriber are created here, after the views are set up.
        // onDestroyView stops the controller and unregisters the subscriber.
        playbackController = new MusicPlayerController(this);
        busSubscriber = new BusSubscriber();
        Bus.registerListener(busSubscriber);
    }

    /**
     * Tears down header state after the base view teardown: destroys the item loader, stops
     * playback, detaches the adapter's click listener and unregisters the bus subscriber.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        itemDataSource.destroy();
        playbackController.stop();
        audioAdapter.setClickListener(null);
        Bus.unregisterListener(busSubscriber);
    }

    @Override
    protected void setupHeader() {
        // Inflated with the list as parent but not attached, so layout parameters apply;
        // addHeaderView then attaches it as a header row.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.itunes_header,
            ((ListView) pullToRefreshView.getRefreshableView()), false);
        headerListView = (HeaderListView) headerView.findViewById(R.id.list_view);
        ((ListView) pullToRefreshView.getRefreshableView()).addHeaderView(headerView);
        // create audio adapter
        audioAdapter = createItemAdapter();
        audioAdapter.setClickListener(this);
        UriAudioLoader ds = new UriAudioLoader(getItemsUrl());
        itemDataSource = ds;
        audioAdapter.setDataSource(itemDataSource);
        // The header items start loading right away, independent of the category loader.
        itemDataSource.forceRefresh();
        // apply to list view
        headerListView.setAdapter(audioAdapter);
        headerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long itemId) {
                // Header positions map straight to loader indices.
                Audio2 audio = (Audio2) itemDataSource.getItem(position);
                // Any current playback is reset before the pick is reported.
                stopPlayback();
                onAudioSelected(audio);
            }
        });

    }

    @Override
    protected void setupListView() {
        super.setupListView();
        // Removes the base row-click handler set in setupListView, so a category tap is handled
        // only once, by the adapter.
        pullToRefreshView.setOnItemClickListener(null);
    }

    /**
     * Playback is stopped whenever the fragment leaves view, for example when paging away from its
     * tab.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            stopPlayback();
        }
    }

    /**
     * Both fields are checked for null because visibility changes or bus events can arrive before
     * onActivityCreated or setupHeader have run.
     */
    private void stopPlayback() {
        if (playbackController != null) {
            playbackController.reset();
        }
        if (audioAdapter != null) {
            audioAdapter.notifyDataSetChanged();
        }
    }

    private void onAudioSelected(Audio2 audio) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MusicFragmentBase.OnAudioPickListener) {
            ((MusicFragmentBase.OnAudioPickListener) activity).onAudioPicked(audio);
        }
    }

    @Override
    public void onCategoryClick(AudioCategory2 category) {
        FragmentActivity activity = getActivity();
        if (activity instanceof CategorySelectionListener) {
            ((CategorySelectionListener) activity).onCategorySelected(category, shouldAutoPlay());
        }
    }

    /**
     * The bus calls onEvent for each MusicEvent; every one stops playback here.
     */
    public final class BusSubscriber {
        public void onEvent(MusicEvent event) {
            stopPlayback();
        }
    }

    /**
     * Redraws the item rows only while the activity is still running, since the callback can
     * arrive as the activity finishes.
     */
    @Override
    public void onPlaybackEnded() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            audioAdapter.notifyDataSetChanged();
        }
    }

    protected abstract String getCategoryUrl();

    protected abstract String getItemsUrl();

    protected abstract MusicAdapter createItemAdapter();

    protected abstract ITunesCategoryAdapter createCategoryAdapter();
}
