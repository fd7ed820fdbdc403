/*
 * Horizontally scrolling tab strip for a ViewPager: a LinearLayout holds one TabItemView per
 * adapter page, rebuilt by notifyDataSetChanged when setViewPager binds a pager. setCurrentItem
 * records selectedIndex, moves the pager, marks the matching tab and posts a smooth scroll that
 * centres it. The indicator takes the pager's page-change listener slot and forwards each event to
 * the listener set with setOnPageChangeListener. Tapping the tab that is already current calls the
 * reselect listener, and onMeasure caps tab widths.
 */
package net.brilano.funvideo.music;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import net.brilano.funvideo.R;

public class TabPageIndicatorEx extends HorizontalScrollView implements PageIndicator {

	/**
	 * Stands in for a null page title, so every tab gets a non-null title.
	 */
	private static final CharSequence EMPTY_TITLE = "";

	public interface OnTabReselectedListener {
		public void onTabReselected(int position);
	}

	/**
	 * Child i is the TabItemView for page i, in adapter order.
	 */
	private final LinearLayout tabLayout;

	public TabPageIndicatorEx(Context context) {
		this(context, null);
	}

	private OnTabReselectedListener mTabReselectedListener;

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		mTabReselectedListener = listener;
	}
	
	public TabPageIndicatorEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);

		// The platform LinearLayout draws the dividers that the style names.
		tabLayout = new LinearLayout(context, null, R.attr.vpiTabPageIndicatorStyle);
		// Width is wrap_content so the row can grow wider than this view and be scrolled.
		addView(tabLayout, new ViewGroup.LayoutParams(
                		ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * A value of -1 means no cap. It is set in onMeasure before the children are measured and is
	 * read by TabItemView.onMeasure.
	 */
	private int tabMaxWidth;

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
		// An exact width stretches the tab row to fill the view when the tabs are narrower than
		// it.
		setFillViewport(lockedExpanded);

		final int childCount = tabLayout.getChildCount();
		// With an exact or at-most width of 1000, three or more tabs are capped at 400 each and
		// two tabs at 500; a single tab or an unspecified width gives no cap.
		if (childCount > 1 &&
				(widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
			if (childCount > 2) {
				tabMaxWidth = (int)(MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
			} else {
				tabMaxWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
			}
		} else {
			tabMaxWidth = -1;
		}
		
		// The widths before and after measuring are compared to detect a size change.
		final int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int newWidth = getMeasuredWidth();
		
		if (lockedExpanded && oldWidth != newWidth) {
			// Recenter the tab display if we're at a new (scrollable) size.
			setCurrentItem(selectedIndex);
		}
	}

	private Runnable scrollRunnable;
	
	/**
	 * The scroll is posted so the tab has its laid-out position; any scroll still pending is
	 * removed first, so only the latest request runs.
	 */
	private void scrollToTab(int tabIndex) {
		final View tabView = tabLayout.getChildAt(tabIndex);
		if (scrollRunnable != null) {
			removeCallbacks(scrollRunnable);
		}
		scrollRunnable = new Runnable() {
			public void run() {
				// Centres the tab: left 600, tab width 200 and view width 1000 give 600 - (1000 -
				// 200) / 2 = 200.
				final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				// Cleared once run, so onAttachedToWindow re-posts only a scroll that never ran.
				scrollRunnable = null;
			}
		};
		post(scrollRunnable);
	}

	@Override
    	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A scroll removed on detach is posted again here.
		if (scrollRunnable != null) {
			post(scrollRunnable);
		}
	}

	@Override
    	public void onDetachedFromWindow() {
	        super.onDetachedFromWindow();
		if (scrollRunnable != null) {
	            	removeCallbacks(scrollRunnable);
		}
	}

	/**
	 * Width 0 with weight 1 lets the tabs split the row equally when it has a fixed width.
	 */
	private void addTab(int index, CharSequence text, int iconResId) {
		final TabItemView tabView = new TabItemView(getContext());
		tabView.tabIndex = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(tabClickListener);
		tabView.setTitle(text);

		tabLayout
				.addView(tabView, new LinearLayout.LayoutParams(0,
						LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tabs in step with a swipe before the event is forwarded.
		setCurrentItem(position);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	/**
	 * Both text views hold the title, and selection only swaps which one is visible along with the
	 * point. INVISIBLE instead of GONE keeps the tab's size the same in both states.
	 */
	private class TabItemView extends FrameLayout {
		private int tabIndex;
		private final TextView titleView;
		private final TextView bigTitleView;
		private final View pointView;

		public TabItemView(Context context) {
			super(context);
			inflate(context, R.layout.tab_indicator_item,
					this);

			titleView = (TextView) findViewById(R.id.text);
			bigTitleView = (TextView) findViewById(R.id.text_big);
			pointView = findViewById(R.id.point);

		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// Measured once at natural size and again at exactly the cap when wider: with a cap of
			// 400 and a natural width of 520, the tab is remeasured at 400.
			if (tabMaxWidth > 0 && getMeasuredWidth() > tabMaxWidth) {
				super.onMeasure(MeasureSpec.makeMeasureSpec(tabMaxWidth, MeasureSpec.EXACTLY),
						heightMeasureSpec);
			}
		}

		public int getTabIndex() {
			return tabIndex;
		}

		public void setTitle(CharSequence title) {
			this.titleView.setText(title);
			this.bigTitleView.setText(title);
		}

		@Override
		public void setSelected(boolean selected) {
			super.setSelected(selected);

			if (selected) {
				this.bigTitleView.setVisibility(VISIBLE);
				this.titleView.setVisibility(INVISIBLE);
				this.pointView.setVisibility(VISIBLE);
			} else {
				this.bigTitleView.setVisibility(INVISIBLE);
				this.titleView.setVisibility(VISIBLE);
				this.pointView.setVisibility(INVISIBLE);
			}
		}
	}

	private final OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			TabItemView tabView = (TabItemView) view;
	        // Read before the pager moves, so a tap on the current page can be detected as a
	        // reselection.
	        final int oldSelected = viewPager.getCurrentItem();
            final int newSelected = tabView.getTabIndex();
            viewPager.setCurrentItem(newSelected);
            if (oldSelected == newSelected && mTabReselectedListener != null) {
                mTabReselectedListener.onTabReselected(newSelected);
            }
		}
	};

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private int selectedIndex;
	
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager is ignored; the old pager's listener is detached before the new
		// one is checked.
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(null);
		}
		PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		}

		viewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/**
	 * Requires a bound pager. It removes and rebuilds all tabs, then clamps the selection: with
	 * three pages and selectedIndex 5 it becomes 2, and with no pages it becomes -1, so no tab is
	 * marked.
	 */
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();

		PagerAdapter adapter = viewPager.getAdapter();
		IconPagerAdapter iconAdapter = null;
		if (adapter instanceof IconPagerAdapter) {
			iconAdapter = (IconPagerAdapter) adapter;
		}
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				title = EMPTY_TITLE;
			}
			int iconResId = 0;
			if (iconAdapter != null) {
				iconResId = iconAdapter.getIconResId(i);
			}
			addTab(i, title, iconResId);
		}
		if (selectedIndex >= count) {
			selectedIndex = count - 1;
		}
		setCurrentItem(selectedIndex);
		requestLayout();
	}

	/**
	 * setViewPager selects the stored index first; the initial position then replaces it.
	 */
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}
	
	/**
	 * Throws before anything changes if no pager is bound. An index with no matching tab marks
	 * every tab unselected and starts no scroll.
	 */
	public void setCurrentItem(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}

		this.selectedIndex = item;
		viewPager.setCurrentItem(item);
		final int tabCount = tabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = tabLayout.getChildAt(i);
			final boolean isSelected = (i == item);
			child.setSelected(isSelected);
			if (isSelected) {
				scrollToTab(item);
			}
		}
	}
	
	/**
	 * The pager's own listener slot is taken by this indicator, so page events reach other code
	 * only through this listener.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}
}
