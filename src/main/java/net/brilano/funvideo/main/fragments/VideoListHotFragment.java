/*
 * Lists recommended videos through a RecommendFeed and listens on the bus only while its data is
 * loaded, so that tab changes reach it.
 */
package net.brilano.funvideo.main.fragments;

import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.main.events.TabEvent;
import net.brilano.funvideo.main.helpers.MainTypes;
import net.brilano.funvideo.main.loaders.RecommendFeed;
import net.brilano.funvideo.main.loaders.VideoFeed;

public class VideoListHotFragment extends VideoListBaseFragment {
	// ======================================================================
	// Fragment
	// ======================================================================

	@Override
	protected void loadData() {
		super.loadData();
		Bus.registerListener(this);
	}

	@Override
	protected void releaseData() {
		super.releaseData();
		Bus.unregisterListener(this);
	}

	// ======================================================================
	// Model
	// ======================================================================

	@Override
	protected VideoFeed createLoader() {
		return new RecommendFeed();
	}

	// ======================================================================
	// Events
	// ======================================================================

	public void onEventMainThread(TabEvent event) {
		// Counts as visible only when HOME is the selected main tab and this fragment's
		// user-visible hint is true. Selecting any other tab passes false.
		onVisibilityChanged(event.getItem() == MainTypes.MainTab.HOME && getUserVisibleHint());
	}
}
