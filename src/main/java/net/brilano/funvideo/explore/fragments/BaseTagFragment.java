/*
 * Shows a list of tags in a ListView, with loading, network-error and empty panels around it and a
 * spinning footer for paging. Subclasses supply the TagLoader and TagListAdapter; once the
 * activity is created the views are wired, the adapter reads from the loader, and a first refresh
 * starts. The loader listener then decides which panel is visible, while the scroll listener asks
 * for more once the list settles with the footer in view. The loadingMore flag keeps a second page
 * request from starting until the current one finishes or fails, and the loader is destroyed with
 * the view.
 */
package net.brilano.funvideo.explore.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.ApiError;
import net.brilano.funvideo.api.beans.v2.Tag;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.explore.adapters.TagListAdapter;
import net.brilano.funvideo.explore.activities.TagDetailsLoadActivity;
import net.brilano.funvideo.explore.tags.TagLoader;
import net.brilano.funvideo.utils.ui.Toaster;

public abstract class BaseTagFragment extends Fragment {

    private ListView listView;
    private TagListAdapter adapter;

    private LinearLayout loadingLayout;
    private LinearLayout networkErrorLayout;
    private TextView reloadButton;
    private LinearLayout emptyLayout;
    private TextView emptyTip;

    private RelativeLayout loadMoreLayout;
    private ImageView rotateImage;
    private Animation rotateAnimation;

    private TagLoader tagLoader;

    /**
     * True from the moment a scroll-triggered load starts until resetLoadMore runs after that load
     * finishes or fails; it stops repeated idle scroll events from stacking requests.
     */
    private boolean loadingMore;
    /**
     * Position of the last row on screen, kept up to date by onScroll for the idle check; the
     * footer sits at the position equal to the adapter count.
     */
    private int lastVisibleItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tag_layout, container, false);
    }

    /**
     * Views are looked up here rather than in onCreateView, because getView() returns the inflated
     * layout only after onCreateView has returned.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpViews();
    }

    private void setUpViews() {
        initViews();
        startLoading();
    }

    private void initViews() {
        listView = (ListView) getView().findViewById(R.id.tag_list);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);

        adapter = createAdapter();
        tagLoader = createLoader();
        // The listener is attached before startLoading calls refresh, so the first result already
        // reaches the panels handled below.
        tagLoader.addListener(loaderListener);
        adapter.setSource(tagLoader);
        listView.setAdapter(adapter);

        loadingLayout = (LinearLayout) getView().findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);

        networkErrorLayout = (LinearLayout) getView().findViewById(R.id.network_error_layout);
        reloadButton = (TextView) networkErrorLayout.findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(reloadClickListener);

        emptyLayout = (LinearLayout) getView().findViewById(R.id.empty_layout);
        emptyTip = (TextView) emptyLayout.findViewById(R.id.empty_tip);

        // Inflating against listView without attaching gives the footer list-style layout params,
        // and addFooterView adds it later; the spinner area starts INVISIBLE so it keeps its
        // height.
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.main_staggered_grid_view_footer, listView, false);
        loadMoreLayout = (RelativeLayout) footer.findViewById(R.id.load_more_layout);
        loadMoreLayout.setVisibility(View.INVISIBLE);
        rotateImage = (ImageView) footer.findViewById(R.id.rotate);
        // Two full turns about the image centre every 1200 ms at constant speed, which is 600 ms
        // per turn, repeated until resetLoadMore clears it.
        rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        // Added as not selectable, so item clicks come only from tag rows and the clicked position
        // stays a valid adapter index.
        listView.addFooterView(footer, null, false);
    }

    private void startLoading () {
        tagLoader.refresh();
    }

    /**
     * Stops the spinner, hides the footer content and clears loadingMore; it runs after every
     * finish or error, so a failed page does not block later ones.
     */
    private void resetLoadMore() {
        rotateImage.clearAnimation();
        loadMoreLayout.setVisibility(View.INVISIBLE);
        loadingMore = false;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Tag tag = adapter.getTagAt(position);
            TagDetailsLoadActivity.startWithLoad(getActivity(), tag);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Load the next page once scrolling stops with the footer in view
            if (!loadingMore && tagLoader != null && tagLoader.isHasMore() && scrollState == SCROLL_STATE_IDLE && adapter != null && lastVisibleItem >= adapter.getCount()) {
                loadingMore = true;

                loadMoreLayout.setVisibility(View.VISIBLE);
                rotateImage.startAnimation(rotateAnimation);
                tagLoader.refresh();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        }
    };

    private BaseListController.ListListener loaderListener = new BaseListController.ListListener() {
        @Override
        public void onLoadStarted(BaseListController controller) {
        }

        @Override
        public void onLoadFinished(BaseListController controller) {
            loadingLayout.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.GONE);
            // Zero items shows the empty panel with its tip and hides the list; any item shows the
            // list.
            if (controller.getItemCount() > 0) {
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTip.setText(R.string.explore_no_tag_tip);
                listView.setVisibility(View.GONE);
            }

            resetLoadMore();
            // With more pages the footer stays INVISIBLE, keeping room to show the spinner; on the
            // last page GONE collapses it.
            if (controller.isHasMore()) {
                loadMoreLayout.setVisibility(View.INVISIBLE);
            } else {
                loadMoreLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadError(BaseListController controller, ApiError error) {
            loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            // With nothing loaded, the error panel with its reload button replaces the list; if
            // rows already show, they stay and only a toast reports the failure.
            if (controller.getItemCount() <= 0) {
                networkErrorLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                Toaster.show(R.string.main_video_network_error_please_refresh);
            }
            resetLoadMore();
        }
    };

    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shows the loading panel again and calls forceRefresh rather than refresh; the loader
            // listener hides the panel when a result or error arrives.
            loadingLayout.setVisibility(View.VISIBLE);
            networkErrorLayout.setVisibility(View.GONE);
            tagLoader.forceRefresh();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check lets this run more than once; nulling the field makes the scroll
        // listener's null check skip paging once the view is gone.
        if (tagLoader != null) {
            tagLoader.destroy();
            tagLoader = null;
        }
    }

    /**
     * Called from initViews each time the views are set up; the fragment adds its listener to the
     * result and destroys it in onDestroyView.
     */
    protected abstract TagLoader createLoader();
    /**
     * Called just before createLoader; the adapter gets that loader as its source and becomes the
     * list's adapter.
     */
    protected abstract TagListAdapter createAdapter();
}
