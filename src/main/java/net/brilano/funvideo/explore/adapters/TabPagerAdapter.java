/*
 * Feeds a fragment pager from a list of tab entries, each of which supplies its own fragment.
 */
package net.brilano.funvideo.explore.adapters;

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
    public Fragment getItem(int position) {
        // Returns null for a null list, an index past the end, or a null entry. getCount gives 0
        // when the list is null.
        if (tabs != null && position < tabs.size()) {
            TitleIndicator.TabInfo info = tabs.get(position);
            if (info != null) {
                return info.getFragment();
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }
}
