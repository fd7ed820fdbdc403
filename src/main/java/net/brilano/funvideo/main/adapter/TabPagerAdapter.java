/*
 * Supplies the fragments stored in a list of TitleIndicator.TabInfo as the pages of a
 * FragmentPagerAdapter. The list is kept by reference, and a null list counts as zero pages.
 */
package net.brilano.funvideo.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import net.brilano.funvideo.relationship.TitleIndicator;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private List<TitleIndicator.TabInfo> tabs;

    public TabPagerAdapter(FragmentManager fm, List<TitleIndicator.TabInfo> tabs) {
        super(fm);
        this.tabs = tabs;
    }


    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A position past the end of the list, or a null entry, yields a null fragment instead of
        // throwing.
        if (tabs != null && position < tabs.size()) {
            TitleIndicator.TabInfo currentTabInfo = tabs.get(position);
            if (currentTabInfo != null) {
                fragment = currentTabInfo.getFragment();
            }
        }
        return fragment;
    }
}
