/*
 * Shows videos from followed users, using CommonVideoFragment's shared loader and status layouts,
 * or a sign-in prompt when logged out. Before loading, the feed needs the list URI from the
 * session profile's video subscription; without one, a profile fetch is requested and ProfileEvent
 * or SessionResultEvent retries. Token events only mark needsRefresh, and that reload runs the
 * next time the page becomes visible or resumes while logged in and the loader is idle.
 */
package net.brilano.funvideo.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.TypedData2;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.main.loaders.FollowingFeed;
import net.brilano.funvideo.main.loaders.VideoFeed;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.session.event.LogoutEvent;
import net.brilano.funvideo.session.event.ProfileEvent;
import net.brilano.funvideo.session.event.SessionResultEvent;
import net.brilano.funvideo.session.event.TokenEvent;
import net.brilano.funvideo.session.event.TokenValueEvent;

public class FollowingVideoFragment extends CommonVideoFragment {

    private LinearLayout signInLayout;
    private TextView signInButton;

    private boolean subscriptionRequested = false;

    private boolean needsRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_following_videos_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sign-in views are assigned before super.onActivityCreated, so they are already set for
        // anything the superclass triggers from there.
        signInLayout = (LinearLayout) getView().findViewById(R.id.sign_in_layout);
        signInButton = (TextView) getView().findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(signInClickListener);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void setup() {
        super.setup();
        Bus.registerListener(this);
    }

    @Override
    protected void teardown() {
        super.teardown();
        Bus.unregisterListener(this);
    }

    @Override
    protected void loadData() {
        // Logged in and idle: show loading and start. Logged out: show the sign-in prompt. Logged
        // in but already loading: nothing changes.
        if (initViews()) {
            // 登陆了
            resetLoadingMore();
        } else if (!LoginHelper.isLoggedIn()) {
            // 没有登陆
            setFollowingVisible(false);
        }
    }

    private boolean initViews() {
        return (LoginHelper.isLoggedIn()) && !loader.isLoading();
    }

    private void resetLoadingMore() {
        setFollowingVisible(true);
        // 如果有videoSubscription，告诉loader，设置listKey，执行refresh
        TypedData2 videoSubscription = SessionManager.getInstance().getSession().getProfile().getVideoSubscription();
        if (videoSubscription != null) {
            // The cast holds because createLoader returns a FollowingFeed; the subscription URI
            // becomes the list key and forceRefresh loads it.
            FollowingFeed feed = (FollowingFeed) loader;
            feed.setListKey(videoSubscription.getUri());
            feed.forceRefresh();
        } else {
            // 没有videoSubscription，需要请求profile
            if (!subscriptionRequested) {
                // The profile is requested at most once per fragment instance;
                // onEventMainThread(ProfileEvent) calls back in once a profile arrives.
                subscriptionRequested = true;
                SessionManager.getInstance().fetchProfile();
            }
        }
    }

    /**
     * true shows the loading state and false the sign-in prompt; both hide the empty and error
     * layouts and reset the loader's paging.
     */
    private void setFollowingVisible(boolean visible) {
        signInLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        loader.resetPaging();
    }

    public void onEventMainThread(ProfileEvent event) {
        if (event.hasProfile()) {
            if (initViews()) {
                resetLoadingMore();
            }
        }
    }

    public void onEventMainThread(SessionResultEvent event) {
        if (event.response.isSuccess()) {
            if (initViews()) {
                resetLoadingMore();
            }
        }
    }

    public void onEventMainThread(LogoutEvent event) {
        if (event.response.isSuccess()) {
            setFollowingVisible(false);
        }
    }

    public void onEventMainThread(TokenValueEvent event) {
        // Only flagged here; the reload itself runs from setUserVisibleHint or onResume.
        needsRefresh = true;
    }

    public void onEventMainThread(TokenEvent event) {
        needsRefresh = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Lets a pending token-triggered reload run as soon as the user switches to this page, not
        // only on resume.
        if (isVisibleToUser && canRefreshFollowing()) {
            refreshFollowing();
        }
    }

    /**
     * needsRefresh is cleared again by refreshFollowing and refreshData.
     */
    private boolean canRefreshFollowing() {
        return LoginHelper.isLoggedIn() && needsRefresh && !loader.isLoading();
    }

    private void refreshFollowing() {
        needsRefresh = false;
        loader.resetPaging();
        resetLoadingMore();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (canRefreshFollowing()) {
            refreshFollowing();
        }
    }

    @Override
    protected void refreshData() {
        // A refresh is already under way, so any pending token-triggered one is dropped.
        needsRefresh = false;
        super.refreshData();
    }

    @Override
    protected VideoFeed createLoader() {
        return new FollowingFeed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private View.OnClickListener signInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sign_in_button:
                    // Opens login with request code 100.
                    LoginActivity.startForResultFromFragment(FollowingVideoFragment.this, 100);
                    break;
            }
        }
    };
}
