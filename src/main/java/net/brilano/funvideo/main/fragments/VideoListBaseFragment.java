/*
 * Abstract base for a scrolling video list whose data comes from the VideoFeed a subclass returns
 * from createLoader. loadData builds the list, footer and state layouts, then forces a refresh.
 * loadListener switches between the loading, error, empty and list views and selects the top item
 * after a refresh. Selecting an item marks it as playing and starts a DownloadTask whose saved
 * file becomes the adapter's playing URL. Scroll callbacks select the item the list settles on and
 * fetch the next page at the end. Pause, resume and visibility changes clear or restore that
 * selection, and releaseData cancels the download and destroys the feed.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.brilano.funvideo.R;
import net.brilano.funvideo.SimpleBaseFragmentV4;
import net.brilano.funvideo.api.beans.v2.PopularizeVideo2;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.blocking.AppEventBus;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.main.adapter.VideoListAdapter;
import net.brilano.funvideo.main.helpers.MainUtils;
import net.brilano.funvideo.main.loaders.VideoFeed;
import net.brilano.funvideo.main.ui.ListScrollListener;
import net.brilano.funvideo.main.ui.VideoListMoreDialog;
import net.brilano.funvideo.preview.activities.VideoPreviewActivity;
import net.brilano.funvideo.api.ApiError;
import net.brilano.funvideo.storage.DownloadTask;
import net.brilano.funvideo.utils.ui.Toaster;

public abstract class VideoListBaseFragment extends SimpleBaseFragmentV4 {

    private PullToRefreshListView listView;
    protected LinearLayout loadingLayout;
    protected LinearLayout networkErrorLayout;
    protected LinearLayout emptyLayout;

    private TextView reloadButton;
    private TextView emptyTip;

    private ListScrollListener scrollListener;

    private VideoListAdapter adapter;
    private RelativeLayout loadMoreLayout;
    private ImageView rotateImage;
    private Animation rotateAnimation;
    /**
     * Index of the last visible row in list terms, header and footer included, updated on every
     * scroll event.
     */
    private int lastVisibleItem;

    protected VideoFeed dataLoader;

    /**
     * True while a next-page load started by the scroll callback is running; it blocks a second
     * load until hideLoadingMore clears it.
     */
    private boolean loadingMore;

    /**
     * At most one download is kept, because loadDetail cancels the previous task before building a
     * new one.
     */
    private DownloadTask task;

    /**
     * Adapter position of the selected item, or -1 when there is none; onLoadFinished resets it to
     * -1 when the feed is empty.
     */
    private int currentPosition = -1;
    /**
     * When true, the next load that yields items selects item 0. refresh sets it, so every refresh
     * reselects the top item.
     */
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.video_list_fragment, container, false);
        return view;
    }


    /**
     * initViews reads getView(), so this must run after onCreateView has returned the layout.
     */
    @Override
    protected void loadData() {
    	initViews();
        loadInitialData();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Launch video preview

            position = position - 1;
            // The line above subtracts one for the pull-to-refresh header row, so a tap at
            // position 1 opens video 0. Playback is cleared before the preview starts with request
            // code 100.
            if (position >= 0 && position < adapter.getCount()) {
                clearAdapter();

                Video2 video = adapter.getVideo(position);

                VideoPreviewActivity.startForResult(VideoListBaseFragment.this, video, 100);
            }
        }
    };

    private BaseListController.ListListener loadListener = new BaseListController.ListListener() {
        @Override
        public void onLoadStarted(BaseListController controller) {

        }

        @Override
        public void onLoadFinished(BaseListController controller) {
            // A finished load hides the loading and error views, then shows either the list or the
            // empty layout depending on whether the feed holds any item.
            loadingLayout.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.GONE);
            if (controller.getItemCount() > 0) {
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTip.setText(R.string.no_video_tip);

                listView.setVisibility(View.GONE);
                currentPosition = -1;
            }

            hideLoadingMore();

            // While more pages exist, the footer stays INVISIBLE and keeps its space; once the
            // feed has no more, GONE removes it from the layout.
            if (controller.isHasMore()) {
                loadMoreLayout.setVisibility(View.INVISIBLE);
            } else {
                loadMoreLayout.setVisibility(View.GONE);
            }
            // Set last updated label
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(new SimpleDateFormat(
                    "dd/MM/yyyy HH:mm", Locale.ENGLISH).format(new Date()));
            listView.onRefreshComplete();

            // Only the first load after a refresh auto-selects the top item, so next-page loads
            // leave the current selection alone.
            if (controller.getItemCount() > 0 && firstLoad) {
                firstLoad = false;
                selectItem(0);
            }
        }

        @Override
        public void onLoadError(BaseListController controller, ApiError error) {
            loadingLayout.setVisibility(View.GONE);

            emptyLayout.setVisibility(View.GONE);
            // With nothing loaded, the error layout replaces the list. With items already shown,
            // they stay and a toast reports the failure.
            if (controller.getItemCount() <= 0) {
                networkErrorLayout.setVisibility(View.VISIBLE);

                listView.setVisibility(View.GONE);
            } else {
                Toaster.show(R.string.main_video_network_error_please_refresh);
            }
            hideLoadingMore();

            listView.onRefreshComplete();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each view handled here except the reload button must carry an Integer adapter
            // position as its tag, since the tag is unboxed directly.
            switch (v.getId()) {
                case R.id.reload_button:
                    loadingLayout.setVisibility(View.VISIBLE);
                    networkErrorLayout.setVisibility(View.GONE);
                    refresh();
                    break;
                case R.id.more:
                    int moreIndex = (Integer) v.getTag();
                    Video2 video = adapter.getVideo(moreIndex);
                    VideoListMoreDialog dialog = new VideoListMoreDialog(getActivity(), R.style.CommonDialogStyle, video);
                    dialog.show();
                    break;
                case R.id.banner:
                    // Show details
                    int position = (Integer) v.getTag();
                    // A banner tag must point at a PopularizeVideo2 item, since the cast fails for
                    // any other Video2.
                    PopularizeVideo2 popularVideo2 = (PopularizeVideo2) adapter.getVideo(position);
                    if (popularVideo2 != null) {
                        MainUtils.handlePopularize(getActivity(), popularVideo2.getPopularize());
                    }
                    break;
                case R.id.like_container:
                    int likeIndex = (Integer) v.getTag();
                    toggleFavorite(likeIndex);
                    break;
                case R.id.comment_container:
                    // Show detail view:
                    int i = (Integer) v.getTag();
                    Video2 video2 = adapter.getVideo(i);
                    VideoPreviewActivity.startForComments(VideoListBaseFragment.this, video2, 2);
                    break;

            }
        }


    };

    private void initViews() {
        listView = (PullToRefreshListView) getView()
                .findViewById(R.id.pull_to_refresh_list_view);
        // Add margin for list
        ((ListView) listView.getRefreshableView()).setDividerHeight(
                getResources().getDimensionPixelOffset(R.dimen.explore_user_view_icon_margin_right));

        // ListScrollListener turns raw scroll events into the scrollCallback calls defined below.
        scrollListener = new ListScrollListener(getActivity(), scrollCallback);
        listView.setOnScrollListener(scrollListener);

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                refresh();
            }
        });

        // Pull-to-refresh labels
        com.handmark.pulltorefresh.library.ILoadingLayout
                loadingLayoutProxy = listView.getLoadingLayoutProxy();
        loadingLayoutProxy.setPullLabel(getString(R.string.main_video_pull_to_refresh_pull_label));
        loadingLayoutProxy.setReleaseLabel(getString(R.string.main_video_pull_to_refresh_release_label));
        loadingLayoutProxy.setRefreshingLabel(getString(R.string.main_video_pull_to_refresh_refreshing_label));

        loadingLayoutProxy.setLastUpdatedLabel(new SimpleDateFormat(
                "dd/MM/yyyy HH:mm", Locale.ENGLISH).format(new Date()));

        // The loader is created before the adapter because the adapter is built from it.
        // loadListener is attached before the first refresh, so no result is missed.
        dataLoader = createLoader();
        dataLoader.addListener(loadListener);
        adapter = new VideoListAdapter(getActivity(), dataLoader);
        adapter.setItemClickListener(clickListener);
        listView.setAdapter(adapter);
        loadingLayout = (LinearLayout) getView().findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);

        networkErrorLayout = (LinearLayout) getView().findViewById(R.id.network_error_layout);
        reloadButton = (TextView) networkErrorLayout.findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(clickListener);

        emptyLayout = (LinearLayout) getView().findViewById(R.id.empty_layout);
        emptyTip = (TextView) emptyLayout.findViewById(R.id.empty_tip);

        // Add footer to listview
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.main_staggered_grid_view_footer, null);
        loadMoreLayout = (RelativeLayout) footer.findViewById(R.id.load_more_layout);
        loadMoreLayout.setBackgroundColor(getResources().getColor(R.color.video_list_item_bg_color));
        // The footer starts hidden and becomes visible only while a next page is loading.
        loadMoreLayout.setVisibility(View.INVISIBLE);
        rotateImage = (ImageView) footer.findViewById(R.id.rotate);
        // The icon makes two full turns about its centre every 1200 ms, repeating until
        // hideLoadingMore clears the animation.
        rotateAnimation = new RotateAnimation(0, 360 * 2, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);

        ((ListView) listView.getRefreshableView()).addFooterView(footer);
    }

    protected void loadInitialData() {
        refresh();
    }

    /**
     * Forces the feed to reload from the start and arranges for item 0 to be selected when that
     * load finishes.
     */
    protected void refresh() {
        firstLoad = true;
        dataLoader.forceRefresh();
    }

    /**
     * Runs on both finish and error, so the loading flag is always cleared and another page can be
     * requested.
     */
    private void hideLoadingMore() {
        rotateImage.clearAnimation();
        loadMoreLayout.setVisibility(View.INVISIBLE);
        loadingMore = false;
    }

    private ListScrollListener.ScrollCallback scrollCallback = new ListScrollListener.ScrollCallback() {
        @Override
        public void onScrollStarted() {
        }

        @Override
        public void onScrollSettled(int currentPos) {
            // Selects the settled item only if it lies inside the adapter and differs from the
            // current one, so settling on the footer or on the same item restarts nothing.
            if (currentPos < adapter.getCount() && currentPosition != currentPos) {
                // Resume the player in this case
                selectItem(currentPos);
            }
        }

        @Override
        public void onPositionChanged(int index) {
            if (currentPosition != index) {
                adapter.resumePlayer();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Worked example: with one header row and 10 videos, rows 1 to 10 hold the videos.
            // Resting with rows 5 to 10 visible gives lastVisibleItem 10, which is at least 10, so
            // the next page loads. Resting with rows 4 to 9 visible gives 9, so nothing loads.
            if (!loadingMore && dataLoader != null && dataLoader.isHasMore()) {
                  // Load more when the list comes to rest at its end
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                           adapter != null && lastVisibleItem >= adapter.getCount()) {
                   // The flag is set before dataLoader.refresh, so repeated idle events cannot
                   // start a second page load.
                   loadingMore = true;
                   loadMoreLayout.setVisibility(View.VISIBLE);
                   rotateImage.startAnimation(rotateAnimation);
                   dataLoader.refresh();
               }
            }
        }

        @Override
        public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount,
                               int totalItemCount) {
            lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        }
    };

    /**
     * Favouriting needs a login; otherwise LoginActivity starts with request code 100. The count
     * shown is adjusted locally: unfavouriting at 0 stays at 0 instead of -1, and favouriting
     * stops at Integer.MAX_VALUE so the addition cannot overflow.
     */
    private void toggleFavorite(int position) {
        if (!LoginHelper.isLoggedIn()) {
            requireLogin();
        } else {
            Video2 video = adapter.getVideo(position);
            int count = video.getFavoriteCount();
            if (video != null && AppEventBus.getItemCache().isFavorite(video.getUri())) {
                AppEventBus.getItemCache().unfavor(video);
                count = count - 1;
                if (count < 0) {
                    count = 0;
                }
            } else {
                AppEventBus.getItemCache().favor(video);
                if (count < Integer.MAX_VALUE) {
                    count = count + 1;
                }
            }

            video.setFavoriteCount(count);
            adapter.notifyDataSetChanged();
        }
    }

    private void requireLogin() {
        LoginActivity.startForResultFromFragment(this, 100);
    }

    /**
     * A banner item is recorded as current but starts no playback. Any other item clears the
     * adapter's playing state, marks this row as playing and starts downloading its video.
     */
    private void selectItem(int pos) {
        currentPosition = pos;
        if (!adapter.isPopularize(pos)) {
            // Reset the adapter
            adapter.reset();
            adapter.setPlayingPosition(currentPosition);
            adapter.notifyDataSetChanged();

            // Load detail asap
            loadDetail(currentPosition);
        }
    }

    protected abstract VideoFeed createLoader();

    /**
     * Cancelling first keeps only the latest selection's download alive. On success, its saved
     * path becomes the adapter's playing URL and the rows are redrawn.
     */
    private void loadDetail(int pos) {
        cancelTask();

        // Build the downloader
        task = DownloadTask.DownloadTaskBuilder
                .forVideo(adapter.getVideo(pos))
                .setListener(new DownloadTask.VideoTimingListener() {
                    @Override
                    public void onFailure() {
                        super.onFailure();
                    }

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        // Update UI for view
                        adapter.setPlayingUrl(task.getSavePath());
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onProgress(int percentage) {
                        super.onProgress(percentage);
                    }
                }).build();
        task.start();
    }

    private void cancelTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Cancels the download before clearing the adapter and destroying the feed. dataLoader then
     * becomes null, which onScrollStateChanged checks.
     */
    @Override
    protected void releaseData() {
        cancelTask();
        clearAdapter();

        if (dataLoader != null) {
            dataLoader.destroy();
            dataLoader = null;
        }
    }

    @Override
    public void onResume() {
        // On resume, playback is restored only if the fragment is currently marked visible to the
        // user.
        super.onResume();

        // Resume videos
        onVisibilityChanged(getUserVisibleHint());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause videos
        onVisibilityChanged(false);
    }

    /**
     * This can run while adapter is still null, which onVisibilityChanged checks before doing
     * anything.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        onVisibilityChanged(isVisibleToUser);
    }


    /**
     * Does nothing until the adapter holds items. Hiding clears playback, and showing reselects
     * the last current item.
     */
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        if (adapter != null && adapter.getCount() > 0) {
            if (!isVisibleToUser) {
                clearAdapter();
            } else {
                // Reload
                reloadSelected();
            }
        }
    }

    /**
     * Needs initViews to have run, because adapter is used without a null check; the item click
     * also calls this before opening the preview.
     */
    public void clearAdapter() {
        adapter.reset();
        adapter.notifyDataSetChanged();
    }

    /**
     * A value of -1 means nothing was selected, so there is nothing to restore.
     */
    private void reloadSelected() {
        if (currentPosition >= 0) {
            selectItem(currentPosition);
        }
    }


}
