/*
 * Lists the videos at the URL passed in the "USER_VIDEO_URL" argument, using a ChannelFeed as its
 * loader and its own layout, with pull-to-refresh turned off.
 */
package net.brilano.funvideo.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.brilano.funvideo.R;
import net.brilano.funvideo.main.loaders.ChannelFeed;
import net.brilano.funvideo.main.loaders.VideoFeed;

public class UserVideoFragment extends CommonVideoFragment {

    private String videoUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, videoUrl stays null and createLoader passes null to ChannelFeed.
        final Bundle args = getArguments();
        if (args != null) {
            videoUrl = args.getString("USER_VIDEO_URL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_profile_videos_fragment, container, false);
    }

    @Override
    protected VideoFeed createLoader() {
        return new ChannelFeed(videoUrl);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    @Override
    protected int getEmptyTipResId() {
        return R.string.no_video_tip;
    }
}
