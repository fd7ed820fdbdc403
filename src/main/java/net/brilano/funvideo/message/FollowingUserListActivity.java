/*
 * Lists the accounts the signed-in user follows and opens a chat with whichever one is tapped. A
 * FollowingSource built from the session profile's followings URI loads the pages. Its
 * ListListener callbacks switch between loading, empty, network-error and list views. Each time
 * the list comes to rest with the footer in view and the source reports more data, the scroll
 * listener starts the next page. The menu opens user search.
 */
package net.brilano.funvideo.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.FollowingItem;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.message.adapter.FollowingAdapter;
import net.brilano.funvideo.api.ApiError;
import net.brilano.funvideo.relationship.source.FollowingSource;
import net.brilano.funvideo.utils.ui.Toaster;

public class FollowingUserListActivity extends BaseAppCompatActivity {

    private ListView listView;
    private FollowingAdapter adapter;
    private LinearLayout loadingLayout;

    private LinearLayout networkErrorLayout;

    private TextView reloadButton;
    private LinearLayout emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyTip;
    private RelativeLayout loadMoreLayout;
    private ImageView rotateIcon;
    private Animation rotateAnimation;
    /**
     * Guards against starting a second page request while one is in flight; reset by stopLoadMore.
     */
    private boolean loadingMore;
    /**
     * List position of the last visible row; it equals adapter.getCount() when the footer row is
     * on screen.
     */
    private int lastVisibleItem;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Positions at or beyond adapter.getCount() belong to the footer, so taps on it are
            // ignored.
            if (position < adapter.getCount()) {
                FollowingItem followingItem = adapter.getFollowingItem(position);
                // Builds a UserProfile2 holding only the URI, avatar and name, which is all
                // ChatActivity.start needs to open the conversation.
                UserProfile2 profile = new UserProfile2();
                profile.setUri(followingItem.getFollowing().getUri());
                profile.setAvatar(followingItem.getFollowing().getAvatar());
                profile.setName(followingItem.getFollowing().getName());
                ChatActivity.start(FollowingUserListActivity.this, profile);
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // followingLoader is assigned in initData; scroll events come only after the adapter
            // is set there, so it is not null by this point.
            if (!loadingMore
                    && followingLoader.isHasMore()
                    && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && lastVisibleItem >= adapter.getCount()) {
                loadingMore = true;
                loadMoreLayout.setVisibility(View.VISIBLE);
                rotateIcon.startAnimation(rotateAnimation);
                // refresh is used here for the next page, whereas forceRefresh is used for the
                // first load and after an error.
                followingLoader.refresh();
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // Example: first visible 12, 6 rows visible gives 17; with 17 items in the adapter,
            // position 17 is the footer.
            lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        }
    };

    private BaseListController.ListListener loaderListener = new BaseListController.ListListener() {

        @Override
        public void onLoadStarted(BaseListController controller) {
        }

        @Override
        public void onLoadFinished(BaseListController controller) {
            // Any finished load, first or later, hides the full-screen loading and error states.
            loadingLayout.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.GONE);
            if (controller.getItemCount() > 0) {
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            stopLoadMore();

            // INVISIBLE keeps the footer's height while more pages remain; GONE collapses it once
            // the source reports the end.
            if (controller.isHasMore()) {
                loadMoreLayout.setVisibility(View.INVISIBLE);
            } else {
                loadMoreLayout.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoadError(BaseListController controller, ApiError error) {
            loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            // With nothing shown yet the full error screen replaces the list; with items already
            // listed, only a toast is shown and the list stays.
            if (controller.getItemCount() <= 0) {
                networkErrorLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                Toaster.show(R.string.main_video_network_error_please_refresh);
            }

            stopLoadMore();
        }
    };

    private View.OnClickListener reloadListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reload_button:
                    // Shows the loading view again and restarts from the first page.
                    loadingLayout.setVisibility(View.VISIBLE);
                    networkErrorLayout.setVisibility(View.GONE);
                    followingLoader.forceRefresh();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Created in initData; onDestroy removes the listener from it.
     */
    private FollowingSource followingLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    private void initViews() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setContentView(R.layout.activity_following_user_list);
        listView = (ListView) findViewById(R.id.following_user_List);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        adapter = new FollowingAdapter(this);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        networkErrorLayout = (LinearLayout) findViewById(R.id.network_error_layout);
        reloadButton = (TextView) networkErrorLayout.findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(reloadListener);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyIcon = (ImageView) findViewById(R.id.empty_icon);
        emptyIcon.setImageResource(R.drawable.notifications_empty);
        emptyTip = (TextView) findViewById(R.id.empty_tip);
        emptyTip.setText(R.string.following_user_list_empty);
        // Inflated with listView as parent but not attached, so its layout params fit a list row;
        // addFooterView attaches it.
        View footer = LayoutInflater.from(this).inflate(
                R.layout.main_staggered_grid_view_footer, listView, false);
        loadMoreLayout = (RelativeLayout) footer.findViewById(R.id.load_more_layout);
        // Hidden by INVISIBLE rather than GONE, so the footer row keeps its height and can come
        // into view and trigger the next load.
        loadMoreLayout.setVisibility(View.INVISIBLE);
        rotateIcon = (ImageView) footer.findViewById(R.id.rotate);
        rotateAnimation = new RotateAnimation(0F, 720F, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        listView.addFooterView(footer);
    }

    private void initData() {
        // Requires a signed-in session; the followings URI of the current profile picks the list
        // to load.
        followingLoader = new FollowingSource(SessionManager.getInstance().getSession().getProfile().getFollowings()
                .getUri());
        followingLoader.addListener(loaderListener);
        adapter.setSource(followingLoader);
        listView.setAdapter(adapter);
        // The first page is requested right away, while loadingLayout, made visible in initViews,
        // covers the screen.
        followingLoader.forceRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                SearchUserListActivity.start(this);
                break;
            default:
                break;
        }

        // Returns the superclass result even after handling search.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        followingLoader.removeListener(loaderListener);
    }

    private void stopLoadMore() {
        // Shared by the success and error paths, so the spinner stops and a new page request is
        // allowed either way.
        rotateIcon.clearAnimation();
        loadMoreLayout.setVisibility(View.INVISIBLE);
        loadingMore = false;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FollowingUserListActivity.class);
        context.startActivity(intent);
    }
}
