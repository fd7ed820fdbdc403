/*
 * Audio picker screen with a title bar that has search, a tab view holding a dubs category list
 * and a local list, and a detail pane that slides over the main pane. Choosing a category or
 * tapping search fills the detail container with a fragment and runs open animations, and the main
 * pane is hidden when they end. Back closes an open detail before it finishes the screen. The
 * activity is subscribed to Bus from initTabs until onDestroy, and an AudioSelectedEvent ends it
 * with the chosen audio as a RESULT_OK result under MUSIC.
 */
package net.brilano.musicvideo.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import net.brilano.funvideo.R;
import net.brilano.musicvideo.analytics.SearchMusicAnalytics;
import net.brilano.musicvideo.api.beans.AudioCategory;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.musicvideo.events.Bus;
import net.brilano.musicvideo.music.events.AudioSelectedEvent;
import net.brilano.musicvideo.music.events.DetailOpenedNotifier;
import net.brilano.musicvideo.music.fragments.CategoryFragment;
import net.brilano.musicvideo.music.fragments.DetailFragment;
import net.brilano.musicvideo.music.fragments.DubsCategoryFragment;
import net.brilano.musicvideo.music.fragments.DubsFragment;
import net.brilano.musicvideo.music.fragments.LocalFragment;
import net.brilano.musicvideo.music.fragments.MusicCategoryFragment;
import net.brilano.musicvideo.music.fragments.MusicFragment;
import net.brilano.musicvideo.music.fragments.SearchMusicFragment;
import net.brilano.musicvideo.widgets.tab.TabFragment;
import net.brilano.musicvideo.widgets.tab.TabView;
import net.brilano.musicvideo.widgets.titlebar.BackTitleImageTitleBar;

public class MusicActivity extends BaseAppCompatActivity implements CategoryFragment
        .CategoryListener {
    private BackTitleImageTitleBar titleBar;
    private TabView tabView;
    private LinearLayout mainContainer;
    private LinearLayout detailContainer;
    /**
     * Set when a detail pane opens and cleared by closeDetail; onBackPressed checks it to choose
     * between closing the detail and finishing.
     */
    private DetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAll();
    }

    private void initAll() {
        initViews();
        initTabs();
    }

    private void initViews() {
        setContentView(R.layout.activity_music_musicvideo);
        mainContainer = (LinearLayout) findViewById(R.id.main_container);
        titleBar = (BackTitleImageTitleBar) findViewById(R.id.main_title_bar);
        titleBar.setTitle(getResources().getString(R.string.main_pick_up_music_title));
        titleBar.setBackClickListener(new BackTitleImageTitleBar.BackClickListener() {
            @Override
            public void onBackClick(View view) {
                onBackPressed();
            }
        });
        titleBar.setImage(R.mipmap.widget_title_bar_search);
        titleBar.setImageClickListener(new BackTitleImageTitleBar.ImageClickListener() {
            @Override
            public void onImageClick(View view) {
                openSearch();
            }
        });
        tabView = (TabView) findViewById(R.id.main_tab_view);
        detailContainer = (LinearLayout) findViewById(R.id.detail_container);
    }

    private void initTabs() {
        // This pairs with unregisterSubscriber in onDestroy; while registered, onEventMainThread
        // receives AudioSelectedEvent.
        Bus.registerSubscriber(this);
        TabFragment[] fragments = new TabFragment[]{
                DubsCategoryFragment.newInstance(),
                LocalFragment.newInstance()
        };
        tabView.setupTabs(this, fragments, 0);
    }

    @Override
    public void onCategorySelected(AudioCategory category, CategoryFragment fragment) {
        // The type of category list that raised the callback decides the detail fragment; only
        // these two list types pick a new one.
        if (fragment instanceof MusicCategoryFragment) {
            detailFragment = MusicFragment.newInstance(category);
        } else if (fragment instanceof DubsCategoryFragment) {
            detailFragment = DubsFragment.newInstance(category);
        }

        // The container is made visible before it animates so it can slide in while the main pane
        // is still shown; the main pane is hidden only when the detail animation ends.
        detailContainer.setVisibility(View.VISIBLE);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.detail_container, detailFragment);
        // commitAllowingStateLoss lets the replace go ahead even after the activity state was
        // saved, and in that case the change is not kept if the activity is restored.
        transaction.commitAllowingStateLoss();

        Animation mainAnimation = AnimationUtils.loadAnimation(this, R.anim.music_open_main);
        mainContainer.startAnimation(mainAnimation);

        Animation categoryAnimation = AnimationUtils.loadAnimation(this, R.anim.music_open_category);
        categoryAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the main pane once the detail has finished sliding in over it.
                mainContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        detailContainer.startAnimation(categoryAnimation);

        // Runs after both animations have started, to announce that a detail pane is now open.
        new DetailOpenedNotifier().notifyDetailOpened();
    }

    /**
     * Same open sequence as onCategorySelected, but it always uses a fresh SearchMusicFragment and
     * logs a search analytics event first.
     */
    public void openSearch() {
        SearchMusicAnalytics.track();
        detailContainer.setVisibility(View.VISIBLE);
        detailFragment = SearchMusicFragment.newInstance();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.detail_container, detailFragment);
        transaction.commitAllowingStateLoss();

        Animation mainAnimation = AnimationUtils.loadAnimation(this, R.anim.music_open_main);
        mainContainer.startAnimation(mainAnimation);

        Animation categoryAnimation = AnimationUtils.loadAnimation(this, R.anim.music_open_category);
        categoryAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        detailContainer.startAnimation(categoryAnimation);

        new DetailOpenedNotifier().notifyDetailOpened();
    }

    @Override
    public void onBackPressed() {
        // With a detail open, back returns to the tabs. The screen finishes, with no result set,
        // only from the tab view, and VideoMainActivity ignores that result.
        if (detailFragment != null) {
            closeDetail();
        } else {
            finish();
        }
    }

    /**
     * Clears detailFragment before animating so the next back press finishes. clearAnimation stops
     * any open animation still running on either pane, then the main pane is shown again and
     * slides back in.
     */
    private void closeDetail() {
        detailFragment.close();
        detailFragment = null;
        detailContainer.clearAnimation();
        mainContainer.clearAnimation();
        mainContainer.setVisibility(View.VISIBLE);

        Animation mainAnimation = AnimationUtils.loadAnimation(this,
                R.anim.music_close_main);
        mainContainer.startAnimation(mainAnimation);

        Animation categoryAnimation = AnimationUtils.loadAnimation(this,
                R.anim.music_close_category);
        categoryAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The detail container is hidden only after the slide-out has finished.
                detailContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        detailContainer.startAnimation(categoryAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the Bus subscription taken in initTabs so the destroyed activity gets no more
        // events.
        Bus.unregisterSubscriber(this);
    }

    /**
     * Puts the selected audio under the MUSIC key that VideoMainActivity reads, sets RESULT_OK and
     * finishes, which delivers the result to the caller's onActivityResult.
     */
    public void onEventMainThread(AudioSelectedEvent event) {
        Intent intent = new Intent();
        intent.putExtra("MUSIC", event.getAudio());
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Needs an Activity rather than any Context because the picked audio comes back through
     * startActivityForResult with the caller's requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MusicActivity.class), requestCode);
    }
}
