/*
 * Lists one user's videos through an UploadFeed, using CommonVideoFragment's shared list handling
 * with a profile-videos layout. Pull-to-refresh is off, paging further is allowed only while
 * logged in, and the empty state shows the no-video tip.
 */
package net.brilano.funvideo.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.brilano.funvideo.R;
import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.main.loaders.UploadFeed;
import net.brilano.funvideo.main.loaders.VideoFeed;

/**
 * 喜欢视频
 *
 */
public class LikeVideoFragment extends CommonVideoFragment {

    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, or without this key, userId stays null, and that null is what
            // createLoader hands to UploadFeed.
            userId = args.getString("USER_LIKE_VIDEO");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_profile_videos_fragment, container, false);
    }

    @Override
    protected VideoFeed createLoader() {
        return new UploadFeed(userId);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean canLoadMore() {
        return LoginHelper.isLoggedIn();
    }

    @Override
    protected int getEmptyTipResId() {
        return R.string.no_video_tip;
    }
}
