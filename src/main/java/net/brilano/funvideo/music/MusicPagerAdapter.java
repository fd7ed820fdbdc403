/*
 * Supplies the music screen's tab fragments to a ViewPager and tells fragments when they become,
 * or stop being, the visible page. Tab titles are read from string resources once, in the
 * constructor. getItem creates a fresh fragment for each position. setPrimaryItem remembers the
 * current page and, when it changes, calls onHide on the old fragment and onShow on the new one if
 * they implement FragmentVisibilityListener.
 */
package net.brilano.funvideo.music;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import net.brilano.funvideo.R;
import net.brilano.funvideo.music.local.LocalMusicFragment;

public class MusicPagerAdapter extends FragmentStatePagerAdapter {

    private String[] tabTitles;
    private Fragment currentFragment;

    public MusicPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        // Four titles are built, but because getCount returns 3 the pager only asks for positions
        // 0 to 2.
        tabTitles = new String[4];
        tabTitles[0] = context.getResources().getString(R.string.music_activity_music_tab);
        tabTitles[1] = context.getResources().getString(R.string.music_activity_dubs_tab);
        tabTitles[2] = context.getResources().getString(R.string.music_activity_local_tab);
        tabTitles[3] = context.getResources().getString(R.string.music_activity_like_tab);
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this only when it has to create a fragment, so each call returns a new
        // instance, never a cached one.
        Fragment fragment;
        if (position == 0) {
            fragment = ITunesCategoryFragment.newInstance();
        } else if (position == 1) {
            fragment = DubsCategoryFragment.newInstance();
        } else if (position == 2) {
            fragment = LocalMusicFragment.newInstance();
        } else if (position == 3) {
            fragment = FavoriteMusicFragment.newInstance();
        } else {
            // Any position outside 0 to 3 fails fast.
            throw new RuntimeException("invalid position");
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        Fragment fragment = (Fragment) object;
        // The pager calls setPrimaryItem repeatedly for the same page, so comparing identities
        // makes onHide and onShow fire only when the page actually changes.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                if (currentFragment instanceof FragmentVisibilityListener) {
                    ((FragmentVisibilityListener) currentFragment).onHide();
                }
            }
            if (fragment != null) {
                if (fragment instanceof FragmentVisibilityListener) {
                    ((FragmentVisibilityListener) fragment).onShow();
                }
            }

            // Kept as the previous page for the next change, which is where it receives its onHide
            // call.
            currentFragment = fragment;
        }
    }
}
