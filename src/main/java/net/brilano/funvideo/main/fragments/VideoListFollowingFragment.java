/*
 * Shows the feed of videos from followed accounts, or a sign-in layout when the feed can't be
 * loaded. Loading goes through a FollowingFeed whose list key is the video-subscription URI from
 * the session profile. The fragment listens on the bus only between loadData and releaseData:
 * profile, login and logout events reload or reset the view, while token events only set
 * followingPending. A pending reload runs on resume or when the tab becomes visible, and only if
 * the user is logged in and the loader is idle.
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

public class VideoListFollowingFragment extends VideoListBaseFragment {
	// Private

	private LinearLayout signInLayout;
	private TextView     signInButton;

	private boolean signInRequested  = false;
	/**
	 * Set by either token event and cleared by applyPendingFollowing and refresh, so token changes
	 * cause at most one deferred reload.
	 */
	private boolean followingPending = false;

	// ======================================================================
	// Fragment
	// ======================================================================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.video_list_following_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// These views must be set before showContent runs, because it dereferences signInLayout
		// without a null check.
		signInLayout = (LinearLayout) getView().findViewById(R.id.sign_in_layout);
		signInButton = (TextView) getView().findViewById(R.id.sign_in_button);
		signInButton.setOnClickListener(signInClickListener);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	protected void loadData() {
		super.loadData();
		// Registering here and unregistering in releaseData limits event delivery to the time the
		// fragment holds its data.
		Bus.registerListener(this);
	}

	@Override
	protected void releaseData() {
		super.releaseData();
		Bus.unregisterListener(this);
	}

	// ======================================================================
	// Load
	// ======================================================================

	@Override
	protected void loadInitialData() {
		// Being logged in is not enough: a busy loader also makes this branch show the sign-in
		// layout.
		if (isFollowingAvailable()) {
			loadFollowing();
		} else {
			showContent(false);
		}
	}

	private boolean isFollowingAvailable() {
		// The idle check keeps a second load from starting over one that is still running.
		return (LoginHelper.isLoggedIn() && !dataLoader.isLoading());
	}

	private void loadFollowing() {
		// Show loading, hide sign-in
		showContent(true);

		// Check if valid
		TypedData2 typedData = SessionManager.getInstance().getSession().getProfile().getVideoSubscription();
		// With no subscription yet, the profile is fetched and the ProfileEvent handler retries.
		// signInRequested is cleared on each new login, so this fetch happens at most once per
		// login; after that the sign-in layout is shown.
		if (typedData != null) {
			// The cast holds because createLoader returns a FollowingFeed. This local shadows the
			// field of the same name.
			FollowingFeed dataLoader = (FollowingFeed)this.dataLoader;
			// The subscription URI becomes the list key before the forced refresh, so the refresh
			// fetches that subscription's list.
			dataLoader.setListKey(typedData.getUri());
			dataLoader.forceRefresh();
		} else {
			// Not valid
			if (!signInRequested) {
				signInRequested = true;
				SessionManager.getInstance().fetchProfile(); // fetch profile
			} else {
				showContent(false);
			}
		}
	}

	// ======================================================================
	// Load: Events
	// ======================================================================

	private void showContent(boolean showLoading) {
		// With showLoading true, sign-in is hidden and loading is shown; with false, the reverse.
		// The empty and network-error layouts are hidden either way, and paging restarts from the
		// beginning.
		signInLayout.setVisibility(showLoading ? View.GONE : View.VISIBLE);
		loadingLayout.setVisibility(showLoading ? View.VISIBLE : View.GONE);
		emptyLayout.setVisibility(View.GONE);
		networkErrorLayout.setVisibility(View.GONE);
		dataLoader.resetPaging();
	}

	// Session

	public void onEventMainThread(ProfileEvent event) {
		// This arrives after the profile fetch in loadFollowing. Because signInRequested is
		// already true, a profile that still lacks a subscription now shows the sign-in layout.
		if (event.hasProfile() && isFollowingAvailable()) {
			loadFollowing();
		}
	}

	public void onEventMainThread(SessionResultEvent event) {
		// A successful login clears the flag before loading, so the new session may fetch its
		// profile once again.
		if (event.response.isSuccess() && isFollowingAvailable()) {
			signInRequested = false;
			loadFollowing();
		}
	}

	public void onEventMainThread(LogoutEvent event) {
		// Only a successful logout switches the view back to sign-in; a failed one leaves the list
		// as it is.
		if (event.response.isSuccess()) {
			showContent(false);
		}
	}

	// Session: Fetching

	public void onEventMainThread(TokenValueEvent event) {
		// The reload is deferred, not started here; it waits for onResume or for the tab to become
		// visible.
		followingPending = true;
	}

	public void onEventMainThread(TokenEvent event) {
		followingPending = true;
	}

	// ======================================================================
	// Resume: Apply on "resume" if pending
	// ======================================================================

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only a change to visible can apply the pending reload; hiding the tab never does.
		if (isVisibleToUser && canApplyPendingFollowing()) {
			applyPendingFollowing();
		}
	}

	private boolean canApplyPendingFollowing() {
		return (LoginHelper.isLoggedIn() && followingPending && !dataLoader.isLoading());
	}

	private void applyPendingFollowing() {
		// The flag is cleared first, so a later resume or visibility change does not start the
		// same reload again.
		followingPending = false;

		dataLoader.resetPaging();

		// Show loading as part of started load
		loadFollowing();
	}

	@Override
	public void onResume() {
		super.onResume();

		// No matter if tab visible or not, we reset with the latest user status
		if (canApplyPendingFollowing()) {
			applyPendingFollowing();
		}
	}

	// ======================================================================
	// Refresh
	// ======================================================================

	@Override
	protected void refresh() {
		// Clearing the flag keeps a later resume or tab switch from reloading again after this
		// refresh.
		followingPending = false;
		super.refresh();
	}

	// ======================================================================
	// Listeners
	// ======================================================================

	private View.OnClickListener signInClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.sign_in_button: {
					// Starts the login screen for a result, with request code 100.
					LoginActivity.startForResultFromFragment(VideoListFollowingFragment.this, 100);
					break;
				}
			}
		}
	};

	// ======================================================================
	// Model
	// ======================================================================

	@Override
	protected VideoFeed createLoader() {
		// loadFollowing casts the loader to FollowingFeed, so this method must keep returning that
		// type.
		return new FollowingFeed();
	}
}
