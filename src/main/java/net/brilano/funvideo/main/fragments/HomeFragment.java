/*
 * Hosts the hot and latest video tabs above a ViewPager fed by VideoPagerAdapter, with position 0
 * for hot and 1 for latest. Tab clicks go through selectTab, which highlights the tab and moves
 * the pager, while swipes reach highlightTab through onPageSelected, so both paths leave the same
 * tab selected.
 */
package net.brilano.funvideo.main.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.brilano.funvideo.R;
import net.brilano.funvideo.main.adapter.VideoPagerAdapter;
import net.brilano.funvideo.main.ui.VideoTab;

public class HomeFragment extends Fragment {
    private VideoTab hotTab;
    private VideoTab latestTab;

    private VideoPagerAdapter pagerAdapter;
    private ViewPager videoPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_home_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        selectDefaultTab();
    }

    private void initViews() {
        hotTab = (VideoTab) getView().findViewById(R.id.hot);
        hotTab.setOnClickListener(tabClickListener);
        latestTab = (VideoTab) getView().findViewById(R.id.latest);
        latestTab.setOnClickListener(tabClickListener);

        pagerAdapter = new VideoPagerAdapter(getChildFragmentManager());
        videoPager = (ViewPager) getView().findViewById(R.id.video_pager);
        videoPager.setAdapter(pagerAdapter);
        videoPager.addOnPageChangeListener(pageChangeListener);
        // Keeps up to two pages on each side of the current one alive instead of destroying them
        // when scrolled away.
        videoPager.setOffscreenPageLimit(2);
    }

    private void selectDefaultTab() {
        // Called once at creation, so the hot tab starts selected.
        selectTab(0);
    }

    private void selectTab(int position) {
        highlightTab(position);
        // When the page actually changes, setCurrentItem also fires onPageSelected, which
        // highlights the same position again.
        videoPager.setCurrentItem(position);
    }

    private void highlightTab(int position) {
        // Clearing first leaves at most one tab selected; any position other than 0 or 1 leaves
        // none selected.
        clearTabHighlight();
        switch (position) {
            case 0:
                hotTab.setSelected(true);
                break;
            case 1:
                latestTab.setSelected(true);
                break;
        }
    }

    private void clearTabHighlight() {
        hotTab.setSelected(false);
        latestTab.setSelected(false);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            highlightTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.hot:
                    selectTab(0);
                    break;
                case R.id.latest:
                    selectTab(1);
                    break;
            }
        }
    };
}
