/*
 * Lists a profile's followers or the users it follows, chosen by the "followers" extra, from the
 * list uri in the "uri" extra. One paged source serves either list: the adapter reads rows from
 * it, scrolling to the end asks it for the next page, and its listener callbacks switch between
 * the loading, error, empty and list views. The item type the source holds follows the same flag
 * that the adapter and the tap handler use to cast items, so the flag and the source must always
 * agree.
 */
package net.brilano.funvideo.relationship;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.ApiError;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.Follow2;
import net.brilano.funvideo.api.beans.v2.FollowerItem;
import net.brilano.funvideo.api.beans.v2.FollowingItem;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.base.PagedListPresenter;
import net.brilano.funvideo.message.adapter.FollowingAdapter;
import net.brilano.funvideo.relationship.source.FollowingSource;
import net.brilano.funvideo.utils.ui.Toaster;

/**
 * A profile's followers, or the users it follows. The next page loads when the list is scrolled to
 * its end; a tap opens the user's profile.
 */
public class FollowActivity extends BaseAppCompatActivity implements BaseListController.ListListener {

    /**
     * Set once in onCreate; it decides the title, the empty text, the source, and how rows and
     * taps read items.
     */
    private boolean followers;
    private PagedListPresenter<?> source;
    private ListView listView;
    private View loadingLayout;
    private View networkErrorLayout;
    private View emptyLayout;
    private UserAdapter adapter;

    /**
     * Both starters need the profile's followers or followings link to be non-null.
     */
    public static void startFollowers(Context context, UserProfile2 profile) {
        start(context, profile.getFollowers().getUri(), true);
    }

    public static void startFollowing(Context context, UserProfile2 profile) {
        start(context, profile.getFollowings().getUri(), false);
    }

    private static void start(Context context, String uri, boolean followers) {
        Intent intent = new Intent(context, FollowActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("followers", followers);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following_user_list);
        // A missing extra means the followings list.
        followers = getIntent().getBooleanExtra("followers", false);
        setTitle(followers ? R.string.followers : R.string.following);
        final String uri = getIntent().getStringExtra("uri");
        if (followers) {
            // The followers list needs no separate class: it pages from the given uri, with each
            // page fetched through getFollowers.
            source = new PagedListPresenter<FollowerItem>() {
                @Override
                protected String getInitialUrl() {
                    return uri;
                }

                @Override
                protected DelayedRequest createLoader(String url, ApiRequest.CompletionListener listener) {
                    return ApiRequests.getFollowers(url, listener);
                }
            };
        } else {
            source = new FollowingSource(uri);
        }

        loadingLayout = findViewById(R.id.loading_layout);
        networkErrorLayout = findViewById(R.id.network_error_layout);
        emptyLayout = findViewById(R.id.empty_layout);
        ((TextView) findViewById(R.id.empty_tip)).setText(followers ? R.string.followers_empty : R.string.following_user_list_empty);
        // Reload shows the spinner and starts again from the first page; the result comes back
        // through onLoadFinished or onLoadError.
        networkErrorLayout.findViewById(R.id.reload_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.VISIBLE);
                networkErrorLayout.setVisibility(View.GONE);
                source.forceRefresh();
            }
        });

        listView = (ListView) findViewById(R.id.following_user_List);
        adapter = new UserAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight to source items; the cast matches the flag because the
                // source was built from it.
                if (followers) {
                    UserProfileActivity.startFromFollower(FollowActivity.this, (FollowerItem) source.getItem(position));
                } else {
                    UserProfileActivity.startFromFollowing(FollowActivity.this, (FollowingItem) source.getItem(position));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row shown asks for the next page, once at a time.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && source.isHasMore() && !source.isLoading()) {
                    // With 20 rows, the first visible at 12 and 8 visible, 12 + 8 >= 20 triggers.
                    // totalItemCount > 0 keeps an empty list, where 0 + 0 >= 0, from asking, and
                    // isLoading stops scroll events during a request from repeating it.
                    source.refresh();
                }
            }
        });

        // The listener is added before the first refresh so the first result is not missed.
        source.addListener(this);
        loadingLayout.setVisibility(View.VISIBLE);
        source.forceRefresh();
    }

    @Override
    protected void onDestroy() {
        // Destroying the source ends its paging together with the screen.
        source.destroy();
        super.onDestroy();
    }

    @Override
    public void onLoadStarted(BaseListController controller) {
    }

    @Override
    public void onLoadFinished(BaseListController controller) {
        // Any finished load clears the spinner and the error view, then shows either the list or
        // the empty text, by the source's item count.
        loadingLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(controller.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        listView.setVisibility(controller.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        // The adapter reads counts and items from the source itself, so telling it of the change
        // is all that is needed to show a new page.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadError(BaseListController controller, ApiError error) {
        loadingLayout.setVisibility(View.GONE);
        // With rows already shown they stay, and a toast tells of the failure.
        if (controller.getItemCount() > 0) {
            Toaster.show(R.string.main_video_network_error_please_refresh);
        } else {
            // With nothing loaded, the retry view replaces both the list and the empty text.
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapts source items to rows; each item is unwrapped to the Follow2 it holds, the follower
     * for a followers list and the followed user otherwise.
     */
    private class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return source.getItemCount();
        }

        @Override
        public Follow2 getItem(int position) {
            Object item = source.getItem(position);
            return followers ? ((FollowerItem) item).getFollower() : ((FollowingItem) item).getFollowing();
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // A recycled row is reused as it is; only a new row is inflated.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.following_user_list_item, parent, false);
            }
            Follow2 user = getItem(position);
            ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
            // Recycled rows first drop the previous user's picture.
            avatar.setImageResource(R.drawable.main_default_avatar);
            // The row's user uri and avatar go to FollowingAdapter.loadAvatar, which fills this
            // row's image view.
            FollowingAdapter.loadAvatar(user.getUri(), user.getAvatar(), avatar, null);
            ((TextView) view.findViewById(R.id.name)).setText(user.getName());
            return view;
        }
    }
}
