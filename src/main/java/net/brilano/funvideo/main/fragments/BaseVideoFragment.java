/*
 * Base fragment for a staggered grid of videos fed by a VideoFeed loader, switching between
 * loading, network-error, empty and grid views as loads end. Subclasses supply the adapter and
 * loader. loadData builds the views, wires the loader to the adapter and listener, then starts the
 * first load. Pull-down calls refreshData, while stopping a scroll with the footer reached calls
 * loader.refresh and spins the footer icon. Both loader callbacks stop the pull indicator and the
 * spinner, and the loaded flag records whether the last load succeeded.
 */
package net.brilano.funvideo.main.fragments;

import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.brilano.funvideo.R;
import net.brilano.funvideo.SimpleBaseFragmentV4;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.main.adapter.BaseVideoAdapter;
import net.brilano.funvideo.main.loaders.VideoFeed;
import net.brilano.funvideo.main.ui.PullToRefreshStaggeredView;
import net.brilano.funvideo.api.ApiError;
import net.brilano.funvideo.utils.ui.Toaster;

public abstract class BaseVideoFragment extends SimpleBaseFragmentV4 implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected PullToRefreshStaggeredView pullToRefresh;
    private StaggeredGridView gridView;
    protected LinearLayout loadingLayout;
    protected LinearLayout networkErrorLayout;
    private TextView reloadButton;
    protected LinearLayout emptyLayout;
    private TextView emptyTip;
    protected VideoFeed loader;
    protected BaseVideoAdapter adapter;
    protected boolean loaded;
    private RelativeLayout loadMoreLayout;
    private ImageView rotateIcon;
    private Animation rotateAnimation;
    /**
     * True from the start of a scroll-triggered load until resetLoadingMore runs in either loader
     * callback, so idle scroll events in between start no overlapping loads.
     */
    private boolean loadingMore;

    /**
     * Last visible grid position from the latest onScroll, compared with the adapter count to tell
     * that the end of the items is on screen.
     */
    private int lastVisiblePosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; initViews looks the views up later through getView(), so it depends on
        // this view existing.
        View root = inflater.inflate(R.layout.main_base_videos_fragment, container, false);

        return root;
    }

    private void initViews() {
        pullToRefresh = (PullToRefreshStaggeredView) getView().findViewById(R.id.pull_to_refresh_staggered_view);
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                // When canLoadMore is false, no refresh is issued and onRefreshComplete() is called on the view
                // straight away.
                if (canLoadMore()) {
                    refreshData();
                } else
                    pullToRefresh.onRefreshComplete();
            }

            // Pull-up does nothing here; more items come from the scroll listener instead.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
            }
        });

        if (!isPullToRefreshEnabled()) {
            pullToRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        final ILoadingLayout loadingLayoutProxy = pullToRefresh.getLoadingLayoutProxy();
        loadingLayoutProxy.setPullLabel(getString(R.string.main_video_pull_to_refresh_pull_label));
        loadingLayoutProxy.setReleaseLabel(getString(R.string.main_video_pull_to_refresh_release_label));
        loadingLayoutProxy
                .setRefreshingLabel(getString(R.string.main_video_pull_to_refresh_refreshing_label));
        loadingLayoutProxy.setLastUpdatedLabel(new SimpleDateFormat("dd/MM/yyyy HH:mm",
                Locale.ENGLISH).format(new Date()));

        gridView = (StaggeredGridView) pullToRefresh.getRefreshableView();
        gridView.setOnScrollListener(scrollListener);
        gridView.setOnItemClickListener(this);

        loadingLayout = (LinearLayout) getView().findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        networkErrorLayout = (LinearLayout) getView().findViewById(R.id.network_error_layout);
        reloadButton = (TextView) networkErrorLayout.findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(this);
        emptyLayout = (LinearLayout) getView().findViewById(R.id.empty_layout);
        emptyTip = (TextView) emptyLayout.findViewById(R.id.empty_tip);

        final View footer = LayoutInflater.from(getActivity()).inflate(
                R.layout.main_staggered_grid_view_footer, gridView, false);
        loadMoreLayout = (RelativeLayout) footer.findViewById(R.id.load_more_layout);
        loadMoreLayout.setVisibility(View.INVISIBLE);
        rotateIcon = (ImageView) footer.findViewById(R.id.rotate);
        // Two full turns about the icon's own centre per 1200 ms cycle at constant speed (600
        // degrees per second), repeating until resetLoadingMore clears it.
        rotateAnimation = new RotateAnimation(0f, 720f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        gridView.addFooterView(footer);

        // The listener is attached before loadInitialData runs, so the first load's result reaches
        // loaderListener; the adapter reads its items from this same loader.
        loader = createLoader();
        loader.addListener(loaderListener);
        adapter = createAdapter();
        adapter.setVideoSource(loader);
        gridView.setAdapter(adapter);
    }

    /**
     * Returning false makes pull-down end at once with no request and also stops scroll-triggered
     * loading.
     */
    protected boolean canLoadMore() {
        return true;
    }

    /**
     * Pull-down uses forceRefresh, while the first load, the reload button and scroll load-more
     * all call refresh.
     */
    protected void refreshData() {
        loader.forceRefresh();
    }

    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    protected abstract BaseVideoAdapter createAdapter();

    protected abstract VideoFeed createLoader();

    protected void loadInitialData() {
        loader.refresh();
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (!loadingMore && canLoadMore()) {
                if (loader == null)
                    return;
                if (loader.isHasMore() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Example: with 20 adapter items, first=15 and 6 visible give 15+6-1=20, which
                    // is at least 20, so a load starts; 5 visible give 19 and nothing happens.
                    if (null != adapter && lastVisiblePosition >= adapter.getCount()) {
                        loadingMore = true;
                        loadMoreLayout.setVisibility(View.VISIBLE);
                        rotateIcon.startAnimation(rotateAnimation);
                        loader.refresh();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
        }
    };

    /**
     * Stores nothing and skips super, so no state is written to outState here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload_button:
                loadingLayout.setVisibility(View.VISIBLE);
                networkErrorLayout.setVisibility(View.GONE);
                loader.refresh();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        releaseLoader();
        super.onDestroyView();
    }

    /**
     * The field is nulled after destroy, so the call from onDestroy following onDestroyView does
     * nothing, and the scroll listener's null check then skips load-more.
     */
    protected void releaseLoader() {
        if (null != loader) {
            loader.destroy();
            loader = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseLoader();
    }

    private BaseListController.ListListener loaderListener = new BaseListController.ListListener() {

        @Override
        public void onLoadStarted(BaseListController listController) {
        }

        @Override
        public void onLoadFinished(BaseListController listController) {
            loaded = true;

            loadingLayout.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.GONE);
            if (listController.getItemCount() > 0) {
                emptyLayout.setVisibility(View.GONE);
                pullToRefresh.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTip.setText(getEmptyTipResId());
                pullToRefresh.setVisibility(View.GONE);
            }

            // resetLoadingMore leaves the footer INVISIBLE; the check below turns it GONE once no
            // more items exist, collapsing its space at the end of the feed.
            resetLoadingMore();
            if (listController.isHasMore()) {
                loadMoreLayout.setVisibility(View.INVISIBLE);
            } else {
                loadMoreLayout.setVisibility(View.GONE);
            }

            // 设置最后一次刷新的时间
            pullToRefresh.getLoadingLayoutProxy().setLastUpdatedLabel(
                    new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).format(new Date()));
            pullToRefresh.onRefreshComplete();
        }

        @Override
        public void onLoadError(BaseListController listController, ApiError error) {
            // Clearing loaded makes CommonVideoFragment.onItemClick ignore taps until a later load
            // succeeds.
            loaded = false;
            loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);

            // With no items the full-screen error and its reload button replace the grid; with
            // items already shown they stay and a toast asks for a refresh.
            if (listController.getItemCount() <= 0) {
                networkErrorLayout.setVisibility(View.VISIBLE);
                pullToRefresh.setVisibility(View.GONE);
            } else {
                Toaster.show(R.string.main_video_network_error_please_refresh);
            }

            // Clearing loadingMore lets a later idle scroll retry the load-more after an error.
            resetLoadingMore();
            pullToRefresh.onRefreshComplete();
        }
    };



    /**
     * Uses getView(), so it must run after onCreateView has returned a view.
     */
    @Override
    protected void loadData() {
        initViews();
        loadInitialData();
    }

    @Override
    protected void releaseData() {

    }

    /**
     * Subclasses override to change the text shown when a load returns no items.
     */
    protected int getEmptyTipResId() {
        return R.string.no_video_tip;
    }

    private void resetLoadingMore() {
        rotateIcon.clearAnimation();
        loadMoreLayout.setVisibility(View.INVISIBLE);
        loadingMore = false;
    }

    public VideoFeed getLoader() {
        return loader;
    }

    public AbsListView getGridView() {
        return gridView;
    }
}
