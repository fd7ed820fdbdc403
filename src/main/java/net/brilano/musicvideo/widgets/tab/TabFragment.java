package net.brilano.musicvideo.widgets.tab;

import android.support.v4.app.Fragment;

/**
 * A page of a TabView, with the title its tab shows (a string resource).
 */
public abstract class TabFragment extends Fragment {

    public abstract int getTitle();
}
