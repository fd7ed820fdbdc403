/*
 * Hosts a two-tab pager, Trending and Top, with a TitleIndicator tab strip kept in sync with the
 * ViewPager. Setup builds the tab list, hands it to a TabPagerAdapter, and sets the start tab from
 * the "MAIN_TAB" intent extra. Page scroll and selection events then move and select the
 * indicator.
 */
package net.brilano.funvideo.explore.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.funvideo.base.BaseActivity;
import net.brilano.funvideo.explore.adapters.TabPagerAdapter;
import net.brilano.funvideo.explore.fragments.TopFragment;
import net.brilano.funvideo.explore.fragments.TrendingFragment;
import net.brilano.funvideo.relationship.TitleIndicator;

public class TagActivity extends BaseActivity {

    private TitleIndicator indicator;
    private ViewPager pager;
    private TabPagerAdapter pagerAdapter;

    private List<TitleIndicator.TabInfo> tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * setUpViews must run first, because selectInitialTab uses the indicator, tabs and pager it
     * creates.
     */
    private void init() {
        setUpViews();
        selectInitialTab();
    }

    private void setUpViews() {
        setContentView(R.layout.activity_tag);
        tabs = new ArrayList<TitleIndicator.TabInfo>();
        tabs.add(new TitleIndicator.TabInfo(0, getString(R.string.tag_trending), TrendingFragment.class));
        tabs.add(new TitleIndicator.TabInfo(1, getString(R.string.tag_top), TopFragment.class));
        indicator = (TitleIndicator) findViewById(R.id.indicator);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(pageChangeListener);
        // The limit equals the tab count, 2, so both tab fragments stay alive instead of being
        // rebuilt on swipes.
        pager.setOffscreenPageLimit(tabs.size());
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabs);
        pager.setAdapter(pagerAdapter);
    }

    private void selectInitialTab() {
        // Falls back to tab 0 (Trending) when the extra is absent.
        int initialTabIndex = getIntent().getIntExtra("MAIN_TAB", 0);
        indicator.setTabs(initialTabIndex, tabs, pager);
        pager.setCurrentItem(initialTabIndex);
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Converts the pager scroll into a pixel offset across all pages. For example, with a
            // width of 1080, margin 0, page 0 and 540 px dragged, the offset is 540.
            indicator.setScrollOffset((pager.getWidth() + pager.getPageMargin()) * position + positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            indicator.selectTab(position);
        }
    };

    /**
     * selectedTabIndex is stored under "MAIN_TAB", which selectInitialTab reads: 0 is Trending and
     * 1 is Top.
     */
    public static void start(Context context, int selectedTabIndex) {
        Intent intent = new Intent(context, TagActivity.class);
        intent.putExtra("MAIN_TAB", selectedTabIndex);
        context.startActivity(intent);
    }

}
