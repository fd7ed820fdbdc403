/*
 * Shows a collection's videos with the shared video list behaviour, loading pages from the URL
 * given to newInstance. Pull-to-refresh is off; instead a CollectionVideoDeleteEvent on the Bus
 * switches the view to its loading state and forces the loader to reload.
 */
package net.brilano.funvideo.collection;

import android.os.Bundle;
import android.view.View;

import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.main.fragments.CommonVideoFragment;
import net.brilano.funvideo.main.loaders.VideoFeed;

public class CollectionVideoFragment extends CommonVideoFragment {

    private String videoUrl;

    /**
     * Passes the URL through fragment arguments, which onCreate reads back.
     */
    public static CollectionVideoFragment newInstance(String videoUrl) {
        CollectionVideoFragment fragment = new CollectionVideoFragment();
        Bundle args = new Bundle();
        args.putString("COLLECTION_VIDEO_URL", videoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    protected void setup() {
        super.setup();
        // Registered on Bus on top of the base registration so onEventMainThread receives delete
        // events; teardown mirrors this.
        Bus.registerListener(this);
    }
    
    @Override
    protected void teardown() {
        super.teardown();
        Bus.unregisterListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Stays null when no arguments were set; createLoader passes it to
            // CollectionPageLoader as is.
            videoUrl = bundle.getString("COLLECTION_VIDEO_URL");
        }
    }

    @Override
    protected VideoFeed createLoader() {
        return new CollectionPageLoader(videoUrl);
    }
    
    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }
    
    public void onEventMainThread(CollectionVideoDeleteActivity.CollectionVideoDeleteEvent event) {
        // Shows only the loading layout so the old list is hidden while the forced refresh runs.
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        pullToRefresh.setVisibility(View.GONE);
        loader.forceRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
