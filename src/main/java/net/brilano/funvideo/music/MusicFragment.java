/*
 * Hosts the music screen: a view pager of music pages, with a container into which a category or
 * search fragment slides over the pager. setupViewPager runs once the views are bound; it attaches
 * the pager adapter, wires the skip button and, when the activity is an ActionBarHost, hooks the
 * tab indicator to the pager. openCategory and openSearch place a MusicFragmentBase in
 * category_music_container, animate the pager out and the container in, and store it as
 * currentCategory. While currentCategory is set, menu items go to it and handleBackPress closes
 * it. Both openings post a MusicEvent.
 */
package net.brilano.funvideo.music;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.AudioCategory2;
import net.brilano.funvideo.base.ActionBar;
import net.brilano.funvideo.base.ActionBarHost;

public class MusicFragment extends Fragment {

	protected ViewPager viewPager;
	protected View pagerContainer;
	protected View categoryContainer;
	protected View skipButton;
	protected TabPageIndicatorEx tabIndicator;
	private ActionBar actionBar;
	/**
	 * Non-null exactly while a category or search fragment is shown over the pager; it decides
	 * where menu selections and back presses go.
	 */
	private MusicFragmentBase currentCategory;

    public static MusicFragment newInstance() {
        MusicFragment fragment = MusicFragment_.builder().build();
        return fragment;
    }

	protected void setupViewPager() {
		MusicPagerAdapter adapter = new MusicPagerAdapter(getChildFragmentManager(), getActivity());
		viewPager.setAdapter(adapter);
		// Keeps up to three pages on each side alive so neighbouring pages are not recreated, and
		// selects page 1 first without a scroll animation.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setCurrentItem(1, false);

		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if (activity instanceof MusicFragmentBase.OnAudioPickListener) {
					((MusicFragmentBase.OnAudioPickListener) activity).onAudioPicked(null);
				}
			}
		});

		// Prepare action bar
		FragmentActivity activity = getActivity();
		// Only in this branch are actionBar and tabIndicator set. showActionBar, reached from
		// handleBackPress, does nothing while actionBar is unset.
		if (activity instanceof ActionBarHost) {
			actionBar = ((ActionBarHost) activity).getFunActionBar();
			actionBar.setActionBarLayout(R.layout.action_bar_music);
			actionBar.setLayoutStyle(ActionBar.LayoutStyle.COVER);
			tabIndicator = (TabPageIndicatorEx) actionBar.getTitleContainer().findViewById(R.id.indicator);
			tabIndicator.setViewPager(viewPager, viewPager.getCurrentItem());
		}

	}

	private void showActionBar() {
		if (actionBar != null) {
			actionBar.popView();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Defaults to true so items handled here count as consumed; only the default branch defers
		// to Fragment's own handling.
		boolean result = true;
		if (currentCategory != null) {
			result = currentCategory.onOptionsItemSelected(item);
		} else {
			switch (item.getItemId()) {
				case android.R.id.home:
					getActivity().onBackPressed();
					break;
				case R.id.action_bar_right:
					openSearch();
					break;
				default:
					result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	/**
	 * Returns true only when an open category has been closed; when it returns false, the caller
	 * should run its own back handling.
	 */
	public boolean handleBackPress() {
		boolean handled = false;

		if (currentCategory != null) {
			closeCategory();
			showActionBar();
			handled = true;
		}

		return handled;
	}

	private void openSearch() {
		// Does nothing before the views are bound.
		if (categoryContainer != null) {
			categoryContainer.setVisibility(View.VISIBLE);
			currentCategory = SearchMusicFragment.newInstance();
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.replace(R.id.category_music_container, currentCategory);
			// commitAllowingStateLoss lets the swap happen even after the activity's state has
			// been saved, though the change is then lost if that state is restored.
			transaction.commitAllowingStateLoss();

			Animation pagerAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.category_open_view_pager);
			pagerContainer.startAnimation(pagerAnim);

			Animation categoryAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.category_open_category);
			categoryAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The pager is hidden only when the slide-in finishes, so it stays visible
					// during the animation.
					pagerContainer.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});

			categoryContainer.startAnimation(categoryAnim);

			new MusicEvent().post();
		}
	}

	private void closeCategory() {
		// Runs while currentCategory is still set, before it is cleared. Pending animations on
		// both containers are cleared first, and only then is the pager made visible again and
		// slid back in.
		currentCategory.refreshList();
		categoryContainer.clearAnimation();
		pagerContainer.clearAnimation();
		pagerContainer.setVisibility(View.VISIBLE);
		currentCategory = null;

		Animation pagerAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.category_close_view_pager);
		pagerContainer.startAnimation(pagerAnim);

		Animation categoryAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.category_close_category);
		categoryAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The container is hidden once the slide-out ends; its fragment stays there until
				// the next replace.
				categoryContainer.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		categoryContainer.startAnimation(categoryAnim);
	}

	public void openCategory(AudioCategory2 audioCategory, boolean isItunesCategory) {
		// Requires an attached activity because getActivity is dereferenced; the title becomes the
		// category's name.
		getActivity().setTitle(audioCategory.getName());

		// Add and animate in category music view
		categoryContainer.setVisibility(View.VISIBLE);
		// isItunesCategory selects the iTunes song list over the general category list; both are
		// MusicFragmentBase subclasses.
		if (isItunesCategory) {
			currentCategory = ITunesCategoryMusicFragment.newInstance(audioCategory);
		} else {
			currentCategory = CategoryMusicFragment.newInstance(audioCategory);
		}
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// replace removes any fragment the container held before, so only one category fragment is
		// attached at a time.
		transaction.replace(R.id.category_music_container, currentCategory);
		transaction.commitAllowingStateLoss();

		Animation pagerAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.category_open_view_pager);
		pagerContainer.startAnimation(pagerAnim);

		Animation categoryAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.category_open_category);
		categoryAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				pagerContainer.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

        categoryContainer.startAnimation(categoryAnim);

		new MusicEvent().post();
	}
}
