/*
 * Shows a user's profile screen: a header with avatar, name, follower and following counts, follow
 * and chat buttons, and a two-tab pager of posted and liked videos. initViews registers with the
 * event bus and calls refreshUi. refreshUi binds whatever was passed in, builds the tabs if all
 * three video URIs are known, then fetches the profile. onComplete stores the fetched
 * UserProfile2, rebinds the header and, if no tabs were built yet, builds them from the URIs in
 * the response. Follow, chat and invite visibility are recomputed in onResume and after bus
 * events; onDestroy cancels the pending fetch and unregisters from the bus.
 */
package net.brilano.funvideo.relationship.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.TypedData2;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.cleanup.InviteEventLogger;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.preference.AppPreferences;
import net.brilano.funvideo.login.activities.LoginActivity;
import net.brilano.funvideo.login.activities.PerfectUserNameActivity;
import net.brilano.funvideo.login.session.FacebookLogin;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.main.fragments.LikeVideoFragment;
import net.brilano.funvideo.main.fragments.UserVideoFragment;
import net.brilano.funvideo.main.ui.LikeMeDialog;
import net.brilano.funvideo.message.ChatActivity;
import net.brilano.funvideo.message.MessageCenter;
import net.brilano.funvideo.preview.activities.LocalVideosActivity;
import net.brilano.funvideo.relationship.FollowActivity;
import net.brilano.funvideo.relationship.FollowManager;
import net.brilano.funvideo.relationship.ProfileMenuDialog;
import net.brilano.funvideo.relationship.TitleIndicator;
import net.brilano.funvideo.reward.OthersDetailRewardDialog;
import net.brilano.funvideo.reward.RewardActivity;
import net.brilano.funvideo.session.event.TextEvent;
import net.brilano.funvideo.session.event.VideoErrorEvent;

/**
 * The protected fields are filled from the fragment arguments in onCreate, and the views are
 * looked up before initViews runs, so every method here may assume both are set once the view
 * exists.
 */
public class UserProfileFragment extends Fragment implements ViewPager.OnPageChangeListener, ApiRequest.CompletionListener {

    /**
     * Kept so onDestroy can cancel a fetch still in flight; each loadProfile call replaces it, so
     * only the latest request is cancelled.
     */
    private DelayedRequest profileRequest;

    protected View loadingLayout;

    protected View networkErrorLayout;

    protected View followChatLayout;

    protected View inviteFriendsLayout;

    protected TextView followerCount;

    protected TextView followingCount;

    protected TitleIndicator titleIndicator;

    protected CircleImageView avatarView;

    protected TextView titleText;

    protected ImageView leftButton;

    protected View moreButton;

    protected ImageView followButton;

    protected ImageView chatButton;

    protected ViewPager viewPager;

    protected String likeVideosUri;
    protected String videosUri;
    protected String from;
    protected TypedData2 userProfile;
    protected String userName;
    protected String headPhoto;
    protected String collectionUri;
    protected boolean fromNavigation;

    /**
     * Stays null until the first valid response arrives; openFollowing, openFollowers,
     * onFollowClicked and onChatClicked ignore taps while it is null.
     */
    private UserProfile2 profileData;
    /**
     * Set in onDestroy so that a late call to setupTabs does not build a pager for a fragment that
     * is going away.
     */
    private boolean destroyed;

    protected FragmentPagerAdapter pagerAdapter = null;
    protected int currentTab = 0;
    /**
     * Holds -1 until tabs exist; after that it only catches up with currentTab once a swipe
     * settles to idle.
     */
    protected int lastSelectedTab = -1;

    private ProfileMenuDialog menuDialog;

    protected void initViews() {
        Bus.registerListener(this);

        // Opening the screen from a notification is reported to MessageCenter; the null check
        // comes first because "from" is absent when the short newInstance form is used.
        if (from != null && from.equals("notification")) {
            MessageCenter.getInstance().onNotificationOpened();
        }

        // As a navigation tab there is no screen to go back to, so the back button is hidden and
        // the overflow menu is shown instead; otherwise it is the reverse.
        if (fromNavigation) {
            leftButton.setVisibility(View.INVISIBLE);
            moreButton.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.INVISIBLE);
        }
        refreshUi();
    }

    /**
     * Order matters: the header is drawn from the values passed in before the fetch starts, so the
     * screen is not blank while loading.
     */
    private void refreshUi() {
        if (!TextUtils.isEmpty(userName)) {
            titleText.setText(userName);
        }
        bindProfile();
        setupTabs(videosUri, likeVideosUri, collectionUri);
        loadProfile();
    }

    /**
     * Before the profile arrives the passed-in headPhoto and userName are shown; once profileData
     * exists its counts, avatar and name overwrite them.
     */
    private void bindProfile() {
        if (profileData != null) {
            followingCount.setText(Integer.toString(profileData.getFollowings().getTotalCount()));
            followerCount.setText(Integer.toString(profileData.getFollowers().getTotalCount()));
            headPhoto = profileData.getAvatar();
            userName = profileData.getName();
        }
        // Once the profile is fetched, its avatar replaces the one passed in.
        SessionManager.loadAvatar(userProfile.getUri(), headPhoto, avatarView, null, 240);

        // Viewing one's own profile clears the first-open flag, so it stays true only until the
        // first such visit.
        if (isOwnProfile()) {
            AppPreferences appPreferences = new AppPreferences(getActivity());
            if (appPreferences.firstOpenUserProfile().get()) {
                appPreferences.firstOpenUserProfile().put(false);
            }
        }
        // A null name shows an empty title rather than the text "null".
        titleText.setText(userName == null ? "" : userName);
    }

    /**
     * All three URIs must be non-empty, or nothing changes and the pager stays as it was. For
     * example, the short newInstance form passes null URIs, so the call from refreshUi returns
     * early and the tabs are built later from onComplete.
     */
    private void setupTabs(String videos, String likeVideos, String collectionUri) {
        if (destroyed || TextUtils.isEmpty(videos) || TextUtils.isEmpty(likeVideos) || TextUtils.isEmpty(collectionUri)) {
            return;
        }
        this.videosUri = videos;
        this.likeVideosUri = likeVideos;
        this.collectionUri = collectionUri;

        ArrayList<TitleIndicator.TabInfo> tabList = new ArrayList<TitleIndicator.TabInfo>();

        // Both tabs receive the same bundle holding all three URIs; each tab fragment picks the
        // keys it needs.
        Bundle bundle = new Bundle();
        bundle.putString("USER_VIDEO_URL", videos);
        bundle.putString("USER_LIKE_VIDEO", likeVideos);
        bundle.putString("USER_COLLECTION_URI", collectionUri);

        // Tab index 0 is posts and index 1 is likes, and these indices match the pager positions
        // used by onPageSelected.
        tabList.add(new TitleIndicator.TabInfo(0, getString(R.string.posts), UserVideoFragment.class, bundle));
        tabList.add(new TitleIndicator.TabInfo(1, getString(R.string.likes), LikeVideoFragment.class, bundle));

        currentTab = 0;
        pagerAdapter = new TabPagerAdapter(getActivity(), getChildFragmentManager(), tabList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // With two tabs the limit is 2, so neither tab fragment is destroyed when the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(tabList.size());
        titleIndicator.setTabs(currentTab, tabList, viewPager);
        viewPager.setCurrentItem(currentTab);
        lastSelectedTab = currentTab;
        titleIndicator.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Also called by the reload button on the error view, so it resets the loading and error views
     * before starting a new request.
     */
    protected void loadProfile() {
        loadingLayout.setVisibility(View.VISIBLE);
        networkErrorLayout.setVisibility(View.GONE);
        profileRequest = ApiRequests.getUserProfile(userProfile.getUri(), this);
        profileRequest.execute();
    }

    /**
     * profileData may still be null here if the fetch has not finished; it is passed on as is.
     */
    protected void openRewardPage() {
        if (isOwnProfile()) {
            RewardActivity.start(getActivity(), profileData);
        } else {
            OthersDetailRewardDialog.display(getActivity(), profileData);
        }
    }

    protected void closeScreen() {
        getActivity().finish();
    }

    protected void showProfileMenu() {
        // The dialog is stored in a field so the click listener can dismiss it after handling an
        // item.
        menuDialog = new ProfileMenuDialog(getActivity(), fromNavigation, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.local_videos:
                        openLocalVideos();
                        break;
                    case R.id.modify_username:
                        modifyUsername();
                        break;
                    case R.id.like_fideo:
                        showLikeMeDialog();
                        break;
                    case R.id.logout:
                        logout();
                        break;
                }
                // Every handled click closes the menu, but only if it is still showing and the
                // activity is not finishing, since dismissing a dialog of a finishing activity can
                // fail.
                if (menuDialog.isShowing() && !getActivity().isFinishing()) {
                    menuDialog.dismiss();
                }
            }
        });
        menuDialog.show();

    }

    @Override
    public void onComplete(ApiRequest request, ApiResponse response) {
        // The response can arrive after the user has left the screen; touching views then would
        // act on a dead fragment, so the result is dropped.
        if (getActivity()== null || getActivity().isFinishing() || isDetached()){
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        if (response.isValid()) {
            profileData = (UserProfile2) response.getBody();
            bindProfile();
            // setupTabs stores videosUri when it succeeds, so this builds the tabs at most once;
            // later reloads keep the existing pager.
            if (TextUtils.isEmpty(this.videosUri)) {
                setupTabs(profileData.getVideos().getUri(), profileData.getFavoriteVideos().getUri(), profileData.getFollowedCollections().getUri());
            }
            // A fetch of one's own profile also refreshes the session's copy, so other screens see
            // the new data.
            if (isOwnProfile()) {
                SessionManager.getInstance().updateProfile(profileData);
            }
        } else {
            // An invalid response leaves any old profileData and header values in place and only
            // shows the error view with its reload button.
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Follow state and login can change while another screen is in front, so both are
        // recomputed each time the fragment comes back.
        updateFollowButton();
        updateInviteVisibility();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_ASK_FOR_USER_NAME is the request code passed in modifyUsername; on
        // RESULT_NAME_SUCCEEDED the title takes the name now stored in the session profile.
        switch (requestCode) {
            case LoginActivity.REQUEST_ASK_FOR_USER_NAME:
                switch (resultCode) {
                    case PerfectUserNameActivity.RESULT_NAME_SUCCEEDED:
                        String newName = SessionManager.getInstance().getSession().getProfile().getName();
                        userName = newName;
                        this.titleText.setText(newName);
                        break;
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void updateInviteVisibility() {
        // The invite row appears only on one's own profile and only when the platform dialog
        // reports it can be shown.
        if (isOwnProfile() && AppInviteDialog.canShow()) {
            inviteFriendsLayout.setVisibility(View.VISIBLE);
        } else {
            inviteFriendsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called through the event bus; only a successful response triggers a redraw of the follow
     * button from the current follow state.
     */
    public void onEvent(VideoErrorEvent event) {
        if (event.response.isSuccess()) {
            updateFollowButton();
        }
    }

    /**
     * Called through the event bus; the new text becomes both the shown title and the stored
     * userName, so a later bindProfile without profileData keeps it.
     */
    public void onEventMainThread(TextEvent event) {
        this.titleText.setText(event.text);
        userName = event.text;
    }

    private boolean isOwnProfile() {
        return SessionManager.getInstance().isCurrentUser(userProfile.getUri());
    }

    protected void openLocalVideos() {
        LocalVideosActivity.start(getActivity());
    }

    /**
     * The invite is logged only after the dialog has been shown, and nothing at all happens when
     * it cannot be shown.
     */
    protected void sendAppInvite() {
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://applink.example/invite")
                    .setPreviewImageUrl(
                            "https://images.example/invite_preview.jpg")
                    .build();
            AppInviteDialog.show(this, content);

            new InviteEventLogger().logInvite();
        }
    }

    protected void showLikeMeDialog() {
        new LikeMeDialog(getActivity(), R.style.AppDialog).show();
    }

    /**
     * The platform login is logged out first, then the app session, then the login screen opens;
     * this fragment does not finish its own activity.
     */
    protected void logout() {
        new FacebookLogin(getActivity()).logOut();
        LoginHelper.logout();
        Toast.makeText(getActivity(), R.string.login_logout_successful, Toast.LENGTH_SHORT).show();
        LoginActivity.start(getActivity());
    }

    /**
     * The result comes back through onActivityResult with this same request code.
     */
    protected void modifyUsername() {
        PerfectUserNameActivity.startForResultFromFragment(this,
                LoginActivity.REQUEST_ASK_FOR_USER_NAME);
    }

    protected void openFollowing() {
        if (profileData != null) {
            FollowActivity.startFollowing(getActivity(), profileData);
        }
    }

    protected void openFollowers() {
        if (profileData != null) {
            FollowActivity.startFollowers(getActivity(), profileData);
        }
    }

    /**
     * Taps are sent to login when logged out and ignored until the profile is loaded. The follower
     * count changes before the server replies: with a fetched total of 10, following shows 11,
     * while unfollowing shows the fetched total of 10.
     */
    protected void onFollowClicked() {
        if (!LoginHelper.isLoggedIn()) {
            LoginActivity.start(getActivity());
        } else {
            if (profileData == null) {
                return;
            }
            // follow state 1: the user is already followed
            if (FollowManager.getInstance().getFollowState(userProfile.getUri()) == 1) {
                followerCount.setText(Integer.toString((profileData.getFollowers().getTotalCount())));
                FollowManager.getInstance().unfollow(profileData);
            } else {
                followerCount.setText((Integer.toString(profileData.getFollowers().getTotalCount() + 1)));
                FollowManager.getInstance().follow(profileData);
            }
            // Redraws the button from FollowManager's state right after the follow or unfollow
            // call.
            updateFollowButton();
        }
    }

    protected void onChatClicked() {
        if (!LoginHelper.isLoggedIn()) {
            LoginActivity.start(getActivity());
        } else {
            if (profileData == null) {
                return;
            }
            ChatActivity.start(getActivity(), profileData);
        }
    }

    /**
     * When logged out the buttons still show with the "follow" look, so a tap leads to login
     * through onFollowClicked.
     */
    private void updateFollowButton() {
        if (isOwnProfile()) {
            // one's own profile: hide the follow button
            followChatLayout.setVisibility(View.GONE);
            return;
        }
        if (!LoginHelper.isLoggedIn()) {
            followChatLayout.setVisibility(View.VISIBLE);
            followButton.setBackgroundResource(R.drawable.profile_follow_selector);
            return;
        }

        // follow state -1 hides the follow and chat buttons, 1 marks the user as followed
        int followStatus = FollowManager.getInstance().getFollowState(userProfile.getUri());
        if (followStatus == -1) {
            followChatLayout.setVisibility(View.GONE);
        } else {
            followChatLayout.setVisibility(View.VISIBLE);
        }
        if (followStatus == 1) {
            followButton.setBackgroundResource(R.drawable.profile_following_selector);
        } else {
            followButton.setBackgroundResource(R.drawable.profile_follow_selector);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the fetch and unregistering here stop onComplete and bus events from reaching
        // a destroyed fragment.
        super.onDestroy();
        if (profileRequest != null) {
            profileRequest.cancel();
        }
        destroyed = true;
        Bus.unregisterListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The indicator gets the absolute scroll position across pages; for example, a width of
        // 1080, a margin of 0, position 1 and an offset of 200 pixels give 1280.
        titleIndicator.setScrollOffset(((viewPager.getWidth() + viewPager.getPageMargin()) * position) + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        titleIndicator.selectTab(position);
        currentTab = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // lastSelectedTab changes only once a swipe has fully settled, not on every page
        // selection.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            lastSelectedTab = currentTab;
        }
    }

    /**
     * Each fragment the pager creates or restores is written back into its TabInfo, so the tab
     * list can reach the fragment on screen.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        ArrayList<TitleIndicator.TabInfo> tabs = null;
        Context context = null;

        public TabPagerAdapter(Context context, FragmentManager fm, ArrayList<TitleIndicator.TabInfo> tabs) {
            super(fm);
            this.tabs = tabs;
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // A position past the end of the list, or a null tab entry, yields a null fragment.
            if (tabs != null && position < tabs.size()) {
                TitleIndicator.TabInfo tab = tabs.get(position);
                if (tab != null) {
                    fragment = tab.getFragment();
                }
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE tells the ViewPager to treat every page as gone whenever the
            // data set changes, so pages are rebuilt instead of kept.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // A null or empty tab list reports zero pages.
            return tabs != null && tabs.size() > 0 ? tabs.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TitleIndicator.TabInfo tab = tabs.get(position);
            // The base class returns either a fragment restored by the FragmentManager or the one
            // from getItem; storing it keeps tab.fragment pointing at the instance that is on
            // screen.
            tab.fragment = (Fragment) super.instantiateItem(container, position);
            return tab.fragment;
        }
    }

    public static UserProfileFragment newInstance(TypedData2 userProfile, String userName, String headPhoto, boolean fromNavigation) {
        // Passes no video URIs and no origin, so the tabs are built only after the profile fetch
        // returns them.
        return newInstance(userProfile, userName, headPhoto, null, null, null, null, fromNavigation);
    }

    public static UserProfileFragment newInstance(TypedData2 userProfile, String userName, String headPhoto, String videosUri, String likeVideosUri, String collectionUri, String from, boolean fromNavigation) {
        // Every value goes into the arguments bundle, so it survives the fragment being recreated
        // and is read back into the fields in onCreate.
        return UserProfileFragment_.builder()
                .setUserProfile(userProfile)
                .setUserName(userName)
                .setLikeVideosUri(likeVideosUri)
                .setHeadPhoto(headPhoto)
                .setVideosUri(videosUri)
                .setCollectionUri(collectionUri)
                .setFrom(from)
                .setFromNavigation(fromNavigation)
                .build();
    }

}
