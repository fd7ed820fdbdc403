package net.brilano.funvideo.music;

/**
 * Used in MusicPagerAdapter
 * */
public interface FragmentVisibilityListener {

    /**
     * Called when this fragment becomes the pager's primary page.
     */
    void onShow();

    /**
     * Called when another fragment replaces this one as primary.
     */
    void onHide();

}
