/*
 * Shows a pull-to-refresh list of popular users, fed by a HotUsersLoader that the adapter reads
 * from and that reports back through dataListener. Setup wires the list, header labels, status
 * layouts and a spinning load-more footer, then calls loadData to start the first fetch. Each load
 * callback switches between the loading, network-error, empty and list views and clears the footer
 * state. Pulling down, tapping reload, and scrolling to the bottom while more data exists each
 * call refresh on the same loader. The loader is released and nulled in onDestroy.
 */
package net.brilano.funvideo.explore.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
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
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.explore.adapters.PopularPeopleAdapter;
import net.brilano.funvideo.explore.tags.HotUsersLoader;
import net.brilano.funvideo.api.ApiError;
import net.brilano.funvideo.relationship.UserProfileActivity;
import net.brilano.funvideo.utils.ui.Toaster;

public class PopularPeopleActivity extends BaseAppCompatActivity {

    /**
     * The list's refreshable view is a ListView, which is why setup casts it to set dividers and
     * add the footer.
     */
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Visible from setup until the first load callback hides it.
     */
    protected LinearLayout loadingLayout;
    protected LinearLayout networkErrorLayout;
    private TextView reloadButton;
    protected LinearLayout emptyLayout;
    private TextView emptyTip;
    /**
     * The load-more footer row holding the spinner. It is INVISIBLE while idle so it keeps its
     * space, VISIBLE while loading more, and GONE once the loader reports no more data.
     */
    private RelativeLayout loadMoreLayout;
    private ImageView rotateImage;
    private Animation rotateAnimation;

    private HotUsersLoader peopleDataSource;
    private PopularPeopleAdapter adapter;

    /**
     * Keeps the scroll listener from starting a second load-more until a load callback calls
     * resetLoadingState.
     */
    private boolean loadingMore;
    /**
     * List index of the last visible row, updated on every scroll event and read when scrolling
     * stops.
     */
    private int lastVisibleIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setUpViews();
        loadData();
    }

    private void setUpViews() {
        // Assumes the theme provides a support action bar, because the result is used without a
        // null check.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.action_bar_back_button);
        setTitle(R.string.activity_popular_people_title);
        setContentView(R.layout.activity_popular_people);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list_view);
        ((ListView) pullToRefreshListView.getRefreshableView()).setDivider(getResources().getDrawable(R.color.main_bg_color));
        ((ListView) pullToRefreshListView.getRefreshableView()).setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.reward_introduction_dialog_divider_size));
        pullToRefreshListView.setOnItemClickListener(itemClickListener);
        pullToRefreshListView.setOnScrollListener(scrollListener);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                peopleDataSource.refresh();
            }
        });
        com.handmark.pulltorefresh.library.ILoadingLayout loadingLayoutProxy = pullToRefreshListView.getLoadingLayoutProxy();
        loadingLayoutProxy.setPullLabel(getString(R.string.main_video_pull_to_refresh_pull_label));
        loadingLayoutProxy.setReleaseLabel(getString(R.string.main_video_pull_to_refresh_release_label));
        loadingLayoutProxy.setRefreshingLabel(getString(R.string.main_video_pull_to_refresh_refreshing_label));
        // Sets the last-updated text to the current time, for example "05/03/2024 14:07", so the
        // header has a value before any load finishes.
        loadingLayoutProxy.setLastUpdatedLabel(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).format(new Date()));
        // The listener is registered before the adapter is built and before loadData calls
        // refresh, so the first load result reaches dataListener.
        peopleDataSource = new HotUsersLoader();
        peopleDataSource.addListener(dataListener);
        adapter = new PopularPeopleAdapter(this, peopleDataSource);
        pullToRefreshListView.setAdapter(adapter);

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);

        networkErrorLayout = (LinearLayout) findViewById(R.id.network_error_layout);
        reloadButton = (TextView) networkErrorLayout.findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(reloadClickListener);

        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyTip = (TextView) emptyLayout.findViewById(R.id.empty_tip);

        View footer = LayoutInflater.from(this).inflate(R.layout.main_staggered_grid_view_footer, null);
        loadMoreLayout = (RelativeLayout) footer.findViewById(R.id.load_more_layout);
        loadMoreLayout.setVisibility(View.INVISIBLE);
        rotateImage = (ImageView) footer.findViewById(R.id.rotate);
        // Spins the footer image around its own center through 720 degrees, which is two turns
        // every 1200 ms. It repeats with a linear interpolator, so the speed stays even.
        rotateAnimation = new RotateAnimation(
                0,
                720,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        ((ListView) pullToRefreshListView.getRefreshableView()).addFooterView(footer);


    }

    private void loadData() {
        peopleDataSource.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (peopleDataSource != null) {
            peopleDataSource.destroy();
            peopleDataSource = null;
        }
    }

    /**
     * Runs on both success and error, so the spinner stops and the load-more guard is released
     * however a load ends.
     */
    private void resetLoadingState() {
        rotateImage.clearAnimation();
        loadMoreLayout.setVisibility(View.INVISIBLE);
        loadingMore = false;
    }

    private BaseListController.ListListener dataListener = new BaseListController.ListListener() {
        @Override
        public void onLoadStarted(BaseListController controller) {
        }

        @Override
        public void onLoadFinished(BaseListController controller) {
            // The first load callback is what hides the initial loading view.
            loadingLayout.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.GONE);
            // An empty result hides the list and shows the "no popular people" tip. Any items show
            // the list.
            if (controller.getItemCount() > 0) {
                emptyLayout.setVisibility(View.GONE);
                pullToRefreshListView.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTip.setText(R.string.no_popular_people);
                pullToRefreshListView.setVisibility(View.GONE);
            }
            resetLoadingState();
            // resetLoadingState has just made the footer INVISIBLE. With more data it stays
            // INVISIBLE to keep its space, and without more data it collapses to GONE.
            if (controller.isHasMore()) {
                loadMoreLayout.setVisibility(View.INVISIBLE);
            } else {
                loadMoreLayout.setVisibility(View.GONE);
            }
            pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).format(new Date()));
            // Ends the pull-to-refresh header animation for loads started by pulling. The call is
            // made after every load.
            pullToRefreshListView.onRefreshComplete();
        }

        @Override
        public void onLoadError(BaseListController controller, ApiError error) {
            loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            // A full-screen error is shown only when nothing is listed yet. With items already
            // loaded, a toast is shown instead so the current list stays visible.
            if (controller.getItemCount() <= 0) {
                networkErrorLayout.setVisibility(View.VISIBLE);
                pullToRefreshListView.setVisibility(View.GONE);
            } else {
                Toaster.show(R.string.main_video_network_error_please_refresh);
            }
            resetLoadingState();
            pullToRefreshListView.onRefreshComplete();
        }
    };

    private android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position 0 belongs to the list's header
            position--;
            // The bounds check drops taps on the header and on the footer. With 20 users, the
            // footer is at raw position 21, becomes 20 after the decrement, and fails position <
            // 20.
            if (position >= 0 && position < adapter.getCount()) {
                UserProfile2 user = adapter.getUserAt(position);
                UserProfileActivity.startFromProfile(PopularPeopleActivity.this, user);
            }
        }
    };

    private android.view.View.OnClickListener reloadClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reload_button:
                    // Shows the loading view again and hides the error before retrying, so the
                    // next load callback decides what to show.
                    loadingLayout.setVisibility(View.VISIBLE);
                    networkErrorLayout.setVisibility(View.GONE);
                    peopleDataSource.refresh();
                    break;
            }
        }
    };

    private android.widget.AbsListView.OnScrollListener scrollListener = new android.widget.AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Starts a load-more only when scrolling has stopped, no load-more is running, the
            // loader exists and reports more data, and the last visible row is at or past the
            // adapter's count. For example, with 20 users and rows 12 to 20 visible,
            // lastVisibleIndex is 20, and 20 >= 20 triggers the load.
            if (!loadingMore && peopleDataSource != null && peopleDataSource.isHasMore() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && adapter != null && lastVisibleIndex >= adapter.getCount()) {
                loadingMore = true;
                loadMoreLayout.setVisibility(View.VISIBLE);
                rotateImage.startAnimation(rotateAnimation);
                peopleDataSource.refresh();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // For example, firstVisibleItem 12 with 9 visible rows gives index 20.
            lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, PopularPeopleActivity.class);
        context.startActivity(intent);
    }

}
