/*
 * Lists trending videos; the only change from the base list is the TrendingFeed loader.
 */
package net.brilano.funvideo.main.fragments;

import net.brilano.funvideo.main.loaders.TrendingFeed;
import net.brilano.funvideo.main.loaders.VideoFeed;

public class VideoListLatestFragment extends VideoListBaseFragment {

	@Override
	protected VideoFeed createLoader() {
		return new TrendingFeed();
	}
}
