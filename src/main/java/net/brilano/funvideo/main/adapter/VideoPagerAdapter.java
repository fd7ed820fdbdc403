/*
 * Supplies the two pages of a video pager: position 0 builds a HotVideoFragment and position 1 a
 * LatestVideoFragment, each from its newInstance factory. FragmentStatePagerAdapter may destroy
 * and rebuild pages, so each call builds a new fragment.
 */
package net.brilano.funvideo.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import net.brilano.funvideo.main.fragments.CommonVideoFragment;
import net.brilano.funvideo.main.fragments.HotVideoFragment;
import net.brilano.funvideo.main.fragments.LatestVideoFragment;

public class VideoPagerAdapter extends FragmentStatePagerAdapter {

    public VideoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        CommonVideoFragment fragment;
        switch (position) {
            case 0:
                fragment = HotVideoFragment.newInstance();
                break;
            case 1:
                fragment = LatestVideoFragment.newInstance();
                break;
            default:
                // getCount is 2, so any other position is out of range and throws.
                throw new RuntimeException();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
