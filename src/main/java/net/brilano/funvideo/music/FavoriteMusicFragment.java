/*
 * Music list of the user's default audio, loaded by a DefaultAudioLoader. It reloads each time the
 * fragment is shown.
 */
package net.brilano.funvideo.music;

import net.brilano.funvideo.base.BaseListController;

public class FavoriteMusicFragment extends MusicFragmentBase
{
    public static FavoriteMusicFragment newInstance() {
        return FavoriteMusicFragment_.builder().build();
    }

    @Override
    protected BaseListController createDataSource()
    {
        return new DefaultAudioLoader();
    }

    @Override
    public void onShow()
    {
        // Forces a reload on every show, unlike the category list, which loads once in
        // setupListView.
        getDataSource().forceRefresh();
    }
}
