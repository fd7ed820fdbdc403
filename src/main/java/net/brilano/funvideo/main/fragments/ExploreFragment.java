/*
 * Builds the explore screen: a staggered video grid whose header holds three sections (popular
 * people, trending tags, hot tags) and whose footer is a load-more spinner. Four list loaders are
 * started together. The two tag loaders decide the whole screen: the grid is revealed only after
 * both report items, while either one failing or returning nothing stops every loader and swaps in
 * a network error layout with a reload button. The video loader only drives the recent-videos
 * title and the footer, and more videos are requested from the scroll listener once the last one
 * is in view.
 */
package net.brilano.funvideo.main.fragments;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import net.brilano.funvideo.ErrorReporter;
import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.FakeVideo2;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.explore.adapters.PopularPeopleListAdapter;
import net.brilano.funvideo.explore.adapters.TagAdapterBase;
import net.brilano.funvideo.explore.adapters.TagUsersListAdapter;
import net.brilano.funvideo.explore.adapters.TagVideosListAdapter;
import net.brilano.funvideo.explore.tags.FiveTrendingTagLoader;
import net.brilano.funvideo.explore.tags.HotUsersCountLoader;
import net.brilano.funvideo.explore.tags.LatestTaggedLoader;
import net.brilano.funvideo.explore.tags.TopTagLoader;
import net.brilano.funvideo.explore.ui.HotTopView;
import net.brilano.funvideo.explore.ui.HotTrendingView;
import net.brilano.funvideo.explore.ui.PopularPeopleView;
import net.brilano.funvideo.main.adapter.BaseVideoAdapter;
import net.brilano.funvideo.main.adapter.MixedFeedAdapter;
import net.brilano.funvideo.main.ui.PullToRefreshStaggeredView;
import net.brilano.funvideo.api.ApiError;
import net.brilano.funvideo.preview.activities.VideoPreviewActivity;
import net.brilano.funvideo.utils.ThreadHelper;
import net.brilano.funvideo.utils.ui.Toaster;

public class ExploreFragment extends Fragment {

    private PullToRefreshStaggeredView videoGrid;
    private BaseVideoAdapter videoAdapter;

    private PopularPeopleView popularPeopleView;
    private PopularPeopleListAdapter popularPeopleAdapter;
    private HotTrendingView hotTrendingView;
    private TagAdapterBase trendingTagAdapter;
    private HotTopView hotTopView;
    private TagAdapterBase hotTagAdapter;

    private TextView recentVideosTitle;

    // 各组件状态
    private LinearLayout loadingLayout;
    private LinearLayout networkErrorLayout;
    private TextView reloadButton;

    // 加载更多
    private RelativeLayout loadMoreLayout;
    private ImageView rotateImage;
    private Animation rotateAnimation;

    /**
     * Adapter position of the last visible row, updated on every scroll. Position 0 is the header,
     * so this value reaches videoAdapter.getCount() when the last video is on screen.
     */
    private int lastVisiblePosition;
    /**
     * True from the moment a load-more request is sent until videoListener calls resetLoadMore, so
     * another idle scroll at the bottom cannot send a second request meanwhile.
     */
    private boolean loadingMore = false;

    private HotUsersCountLoader popularPeopleLoader;
    private FiveTrendingTagLoader trendingTagLoader;
    private TopTagLoader hotTagLoader;
    private LatestTaggedLoader videoLoader;

    // 推荐TAG和热门TAG，两者都加载成功才显示列表
    private boolean trendingTagsLoaded = false;
    private boolean hotTagsLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_star_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // initLoaders must follow initViews because it attaches videoAdapter to videoGrid, and its
        // listeners write into views that initViews looks up.
        initLoaders();
    }

    private void initViews() {
        videoGrid = (PullToRefreshStaggeredView) getView().findViewById(R.id.pull_to_refresh_staggered_view);
        // Pull-to-refresh is off, so new content comes only from the first load, the reload button
        // and scroll-triggered load-more.
        videoGrid.setMode(PullToRefreshBase.Mode.DISABLED);
        videoGrid.setOnScrollListener(scrollListener);
        videoGrid.setOnItemClickListener(itemClickListener);
        videoAdapter = new MixedFeedAdapter(getActivity());

        loadingLayout = (LinearLayout) getView().findViewById(R.id.loading_layout);
        // Stays visible until showContentIfLoaded or showNetworkError hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        networkErrorLayout = (LinearLayout) getView().findViewById(R.id.network_error_layout);
        reloadButton = (TextView) networkErrorLayout.findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(reloadListener);

        // Inflated with the grid as parent only for layout params (not attached), then added as
        // the grid's header, which shifts every video's adapter position up by one.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.explore_header, videoGrid, false);

        popularPeopleView = (PopularPeopleView) header.findViewById(R.id.popular_people);
        popularPeopleAdapter = new PopularPeopleListAdapter(getActivity());
        popularPeopleView.setAdapter(popularPeopleAdapter);

        hotTrendingView = (HotTrendingView) header.findViewById(R.id.trending_tag);
        trendingTagAdapter = new TagVideosListAdapter(getActivity());
        hotTrendingView.setAdapter(trendingTagAdapter);

        hotTopView = (HotTopView) header.findViewById(R.id.hot_tag);
        hotTagAdapter = new TagUsersListAdapter(getActivity());
        hotTopView.setAdapter(hotTagAdapter);

        ((StaggeredGridView) videoGrid.getRefreshableView()).addHeaderView(header);

        // The title lives in the header; videoListener shows it only when the video loader has
        // items.
        recentVideosTitle = (TextView) header.findViewById(R.id.recent_videos_title);

        // Add load more view
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.main_staggered_grid_view_footer, videoGrid, false);
        loadMoreLayout = (RelativeLayout) footer.findViewById(R.id.load_more_layout);
        // INVISIBLE rather than GONE keeps the footer's space while more videos may follow;
        // videoListener switches it to GONE once the loader reports no more.
        loadMoreLayout.setVisibility(View.INVISIBLE);
        rotateImage = (ImageView) footer.findViewById(R.id.rotate);
        // 请求更多视频的动画
        rotateAnimation = new RotateAnimation(0f, 720f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Two full turns about the image centre per 1200 ms, i.e. one turn every 600 ms at
        // constant speed, restarting until resetLoadMore clears it.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1200L);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        ((StaggeredGridView) videoGrid.getRefreshableView()).addFooterView(footer);
    }

    private void initLoaders() {
        popularPeopleLoader = new HotUsersCountLoader();
        popularPeopleLoader.addListener(popularPeopleListener);

        trendingTagLoader = new FiveTrendingTagLoader();
        trendingTagLoader.addListener(trendingTagListener);

        hotTagLoader = new TopTagLoader();
        hotTagLoader.addListener(hotTagListener);

        videoLoader = new LatestTaggedLoader();
        videoLoader.addListener(videoListener);
        // The adapter is given videoLoader as its video source before it is attached to the grid.
        videoAdapter.setVideoSource(videoLoader);
        videoGrid.setAdapter(videoAdapter);

        // Every listener is registered before any loader starts, so no completion callback can be
        // missed.
        startLoaders();
    }

    /**
     * Used at creation and by the reload button, after showNetworkError has cancelled these
     * loaders and reset their paging.
     */
    private void startLoaders() {
        popularPeopleLoader.refresh();
        trendingTagLoader.refresh();
        hotTagLoader.refresh();
        videoLoader.refresh();
    }

    /**
     * Fills the popular-people section; its errors are ignored, so this loader never decides
     * between content and the error screen.
     */
    private BaseListController.ListListener popularPeopleListener = new BaseListController.ListListener() {
        @Override
        public void onLoadStarted(BaseListController controller) {
        }

        @Override
        public void onLoadFinished(BaseListController controller) {
            popularPeopleAdapter.setItems(controller.getItems());
        }

        @Override
        public void onLoadError(BaseListController controller, ApiError error) {
        }
    };

    /**
     * An empty result counts as a failure: either path stops all loaders and shows the error
     * layout. Only a non-empty result sets trendingTagsLoaded and may trigger the reveal.
     */
    private BaseListController.ListListener trendingTagListener = new BaseListController.ListListener() {
        @Override
        public void onLoadStarted(BaseListController controller) {
        }

        @Override
        public void onLoadFinished(BaseListController controller) {
            if (controller.getItemCount() <= 0) {
                showNetworkError();
            } else {
                trendingTagsLoaded = true;
                trendingTagAdapter.setItems(controller.getItems());
                showContentIfLoaded();
            }
        }

        @Override
        public void onLoadError(BaseListController controller, ApiError error) {
            showNetworkError();
        }
    };

    /**
     * Same rules as trendingTagListener, applied to the hot-tag section and hotTagsLoaded.
     */
    private BaseListController.ListListener hotTagListener = new BaseListController.ListListener() {
        @Override
        public void onLoadStarted(BaseListController controller) {
        }

        @Override
        public void onLoadFinished(BaseListController controller) {
            if (controller.getItemCount() <= 0) {
                showNetworkError();
            } else {
                hotTagsLoaded = true;
                hotTagAdapter.setItems(controller.getItems());
                showContentIfLoaded();
            }
        }

        @Override
        public void onLoadError(BaseListController controller, ApiError error) {
            showNetworkError();
        }
    };

    /**
     * Only adjusts the recent-videos title and the load-more footer; the video result never
     * switches between content and the error layout.
     */
    private BaseListController.ListListener videoListener = new BaseListController.ListListener() {
        @Override
        public void onLoadFinished(BaseListController controller) {
            if (controller.getItemCount() > 0) {
                recentVideosTitle.setVisibility(View.VISIBLE);
            } else {
                recentVideosTitle.setVisibility(View.GONE);
            }
            // Stops the spinner and clears loadingMore on every finish, whether after the first
            // load or a load-more.
            resetLoadMore();
            // 判断是否有更多视频
            if (controller.isHasMore()) {
                // With more pages the footer keeps its space but shows nothing until the next
                // scroll to the bottom; without, it collapses and the scroll listener's isHasMore
                // check stops further requests.
                loadMoreLayout.setVisibility(View.INVISIBLE);
            } else {
                loadMoreLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadError(BaseListController controller, ApiError error) {
            recentVideosTitle.setVisibility(View.GONE);
            resetLoadMore();
            // 已经有数据，给出提示
            if (controller.getItemCount() > 0) {
                // With videos already on screen the failure is only toasted; with none, nothing
                // else is shown and the title stays hidden.
                Toaster.show(R.string.main_video_network_error_please_refresh);
            }
        }

        @Override
        public void onLoadStarted(BaseListController controller) {
            // 不需要处理
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // All must hold: no request in flight, loader still alive and reporting more,
            // scrolling stopped, and the last video visible. With 20 videos, first visible 15 and
            // 6 visible rows give lastVisiblePosition 20 >= 20, so a load starts; first visible 14
            // gives 19 and nothing happens. videoLoader is null after onDestroyView, which the
            // null check covers.
            if (!loadingMore && videoLoader != null && videoLoader.isHasMore()
                    && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && videoAdapter != null && lastVisiblePosition >= videoAdapter.getCount()) {
                loadingMore = true;
                loadMoreLayout.setVisibility(View.VISIBLE);
                rotateImage.startAnimation(rotateAnimation);
                // The spinner keeps turning until videoListener's finish or error callback calls
                // resetLoadMore.
                videoLoader.refresh();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Counts the header row, e.g. firstVisibleItem 0 with 5 visible rows gives 4.
            lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
        }
    };

    private View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Undoes showNetworkError: loading layout back, error layout hidden, the three header
            // sections visible again. The grid stays hidden until both tag loaders succeed.
            loadingLayout.setVisibility(View.VISIBLE);
            networkErrorLayout.setVisibility(View.GONE);
            popularPeopleView.setVisibility(View.VISIBLE);
            hotTrendingView.setVisibility(View.VISIBLE);
            hotTopView.setVisibility(View.VISIBLE);
            startLoaders();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracting one skips the header at position 0: position 1 opens video 0, while the
            // header (index -1) and the footer (index equal to getCount()) fail the range check.
            int index = position - 1;
            if (index >= 0 && index < videoAdapter.getCount()) {
                Video2 video = videoAdapter.getVideo(index);
                if (null != video) {
                    try {
                        // FakeVideo2 entries are not opened; any other video starts the preview
                        // with request code 100, and an exception while starting it goes to
                        // ErrorReporter instead of propagating.
                        if (!(video instanceof FakeVideo2)) {
                            VideoPreviewActivity.startForResult(ExploreFragment.this, video, 100);
                        }
                    } catch (Exception e) {
                        ErrorReporter.handleException(e);
                    }

                }
            }
        }
    };

    /**
     * The flags are cleared when the network error layout is shown, so a reload needs both tag
     * loaders to succeed again before the reveal is posted.
     */
    private void showContentIfLoaded() {
        // Runs after each tag success, but posts only once both flags are set; the posted task
        // runs on the main handler 800 ms later and hides both status layouts before showing the
        // grid.
        if (trendingTagsLoaded && hotTagsLoaded) {
            ThreadHelper.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                    networkErrorLayout.setVisibility(View.GONE);
                    videoGrid.setVisibility(View.VISIBLE);
                }
            }, 800);
        }
    }

    private void showNetworkError() {
        // Cancels all four loaders, including the video and popular-people ones, and resets their
        // paging before any later startLoaders.
        stopLoaders();
        trendingTagsLoaded = false;
        hotTagsLoaded = false;
        // Sections are emptied as well as hidden, so old items do not reappear when reload makes
        // them visible again.
        popularPeopleView.clearContent();
        popularPeopleView.setVisibility(View.GONE);
        hotTrendingView.clearContent();
        hotTrendingView.setVisibility(View.GONE);
        hotTopView.clearContent();
        hotTopView.setVisibility(View.GONE);
        videoGrid.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        videoGrid.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each loader gets cancelPending, then resetPaging; reloadListener later restarts these same
     * instances.
     */
    private void stopLoaders() {
        popularPeopleLoader.cancelPending();
        popularPeopleLoader.resetPaging();
        trendingTagLoader.cancelPending();
        trendingTagLoader.resetPaging();
        hotTagLoader.cancelPending();
        hotTagLoader.resetPaging();
        videoLoader.cancelPending();
        videoLoader.resetPaging();
    }

    /**
     * Shared by both video callbacks: returns the footer to its reserved-but-empty state and lets
     * the scroll listener request again.
     */
    private void resetLoadMore() {
        rotateImage.clearAnimation();
        loadMoreLayout.setVisibility(View.INVISIBLE);
        loadingMore = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each loader is destroyed and set to null; the scroll listener checks videoLoader for
        // null, so a late scroll event cannot start a load.
        if(popularPeopleLoader!=null) {
            popularPeopleLoader.destroy();
            popularPeopleLoader = null;
        }
        if(trendingTagLoader!=null) {
            trendingTagLoader.destroy();
            trendingTagLoader = null;
        }
        if(hotTagLoader!=null) {
            hotTagLoader.destroy();
            hotTagLoader = null;
        }
        if(videoLoader!=null) {
            videoLoader.destroy();
            videoLoader = null;
        }
    }
}
