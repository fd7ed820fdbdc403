package net.brilano.funvideo.main.ui;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import net.brilano.funvideo.utils.ScreenUtils;

/**
 * Derives the index of the current (playing) row from scroll events and forwards every scroll
 * event to the callback.
 */
public class ListScrollListener implements AbsListView.OnScrollListener {
	private ScrollCallback callback;
	private int            halfScreenHeight;
	private int            currentPosition;

	public ListScrollListener(Context context, ScrollCallback callback) {
		// Measured once in pixels at construction. It is not updated on rotation.
		halfScreenHeight = ScreenUtils.getScreenHeight(context) / 2;
		this.callback = callback;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A callback is required. Null fails on the first scroll event.
		if (callback == null) {
			throw new RuntimeException();
		}
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			callback.onScrollStarted();
		} else if (scrollState == SCROLL_STATE_IDLE) {
			// Reports the position last computed in onScroll, which is 0 before any scroll.
			callback.onScrollSettled(currentPosition);
		}

		callback.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (callback == null) {
			throw new RuntimeException();
		}

		if (firstVisibleItem == 0) {
			currentPosition = 0;
		} else if (visibleItemCount == 2) {
			View v = view.getChildAt(1);
			int[] location = new int[2];
			// Two rows visible: the choice depends on whether the second row's top is below the middle of the screen
			v.getLocationOnScreen(location);
			if (location[1] > halfScreenHeight) {
				currentPosition = firstVisibleItem - 1;
			} else {
				currentPosition = firstVisibleItem;
			}
		} else {
			// With three or more rows visible, the row just above the middle is taken. For
			// example, first 10 with 4 visible gives 10 + 2 - 1 = 11, and first 10 with 3 visible
			// gives 10.
			currentPosition = firstVisibleItem + visibleItemCount / 2 - 1;
		}

		callback.onPositionChanged(currentPosition);
		callback.onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}


	public interface ScrollCallback {
		/**
		 * Occurs when a touch event happens
		 */
		public void onScrollStarted();

		/**
		 * The list view's scrolling status is idle, and the playing video is settled in the safe zone.
		 *
		 * @param position index of the playing video
		 */
		public void onScrollSettled(int position);

		/**
		 * The playing video is changed
		 *
		 * @param position index of the new playing video
		 */
		public void onPositionChanged(int position);

		/**
		 * Pass through {@link android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)}
		 */
		public void onScrollStateChanged(AbsListView view, int scrollState);

		/**
		 * Pass through {@link android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)}
		 */
		public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}
}
