/*
 * Draws a row of tab views, one per TabInfo, for a ViewPager, with an underline bar that slides
 * with the pager and thin dividers between tabs. setTabs inflates a child per tab and gives each
 * the view id tabIdBase plus its index, so clicks map back to positions, then selects the starting
 * tab. Selecting a tab by click, focus or code restyles the old and new child and moves the pager.
 * The pager's scroll reaches onDraw through setScrollOffset and positions the bar. setTabs has to
 * run before drawing, since onDraw reads the tab list and the pager's page margin.
 */
package net.brilano.funvideo.relationship;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.brilano.funvideo.R;

/**
 * The title indicator displays all titles of the items contained
 * in a ViewPager adapter. The active title is shown in a different
 * color and can be linked to the pager so that scrolling the pager
 * scrolls the titles and tapping a title scrolls the pager.
 */
public class TitleIndicator extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Child view ids are tabIdBase plus the tab index, and onClick subtracts the base to get the
     * index back.
     */
    private static final int baseId = 0xffff00;
    private final int tabIdBase = baseId;
    private Paint dividerPaint;
    private Paint linePaint;
    private Paint indicatorPaint;

    private LayoutInflater layoutInflater;

    private Context context;
    private ViewPager viewPager;
    private ColorStateList textColor, selectedTextColor;
    /**
     * selectedTextSize defaults to textSize. A textSize of 0 makes addTab keep the size from the
     * inflated layout.
     */
    private float textSize, selectedTextSize;
    private float indicatorHeight;
    private float indicatorPadding;

    /**
     * Pager scroll position in pixels, counted from the first page. onDraw divides it by the tab
     * count to slide the bar.
     */
    private int scrollOffset = 0;

    /**
     * Rewound and reused on every frame instead of allocating a new Path per draw.
     */
    private Path indicatorPath = new Path();
    private int currentTab = 0;
    private boolean changeOnClick = true;
    /**
     * Reset by setTabs so ids restart at the base for each new tab set.
     */
    private int tabIdCounter = 0;
    /**
     * Recomputed on every draw as the view width divided by tabCount.
     */
    private int tabWidth = 0;
    private int tabCount = 0;
    private List<TabInfo> tabs;
    /**
     * Copied into dividerPaint by initPaints. The attribute constructor overwrites it before
     * initPaints runs.
     */
    private int dividerColor = 0xFFE2E2E2;

    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setOnFocusChangeListener(this);
        this.context = context;

        // When an attribute is absent the defaults shown apply. Indicator height 4 and padding 10
        // are then raw pixels, not density-scaled values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleIndicator);
        int indicatorColor = a.getColor(R.styleable.TitleIndicator_tiIndicatorColor, 0xFFFFC445);
        textColor = a.getColorStateList(R.styleable.TitleIndicator_tiTextColor);
        selectedTextColor = a.getColorStateList(R.styleable.TitleIndicator_tiTextColorSelected);
        textSize = a.getDimension(R.styleable.TitleIndicator_tiTextSize, 0);
        selectedTextSize = a.getDimension(R.styleable.TitleIndicator_tiTextSizeSelected, textSize);
        indicatorHeight = a.getDimension(R.styleable.TitleIndicator_tiIndicatorHeight, 4);
        indicatorPadding = a.getDimension(R.styleable.TitleIndicator_tiIndicatorPadding, 10);
        dividerColor = a.getColor(R.styleable.TitleIndicator_tiDividerColor, 0xFFE2E2E2);

        // Must come after dividerColor is read, because initPaints copies it into dividerPaint.
        initPaints(indicatorHeight, indicatorColor);

        // Returns the TypedArray to the framework; it must not be read after this.
        a.recycle();
    }

    /**
     * A code-built instance gets the default color and a 4-pixel line width. It leaves text colors
     * and sizes unset and installs no focus listener.
     */
    public TitleIndicator(Context context) {
        super(context);
        this.context = context;
        initPaints(4, 0xFFFFC445);
    }

    /**
     * The line and indicator paints share one color. Only linePaint gets a stroke width, because
     * the bar's size comes from its path.
     */
    private void initPaints(float strokeWidth, int color) {
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(color);

        indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        indicatorPaint.setColor(color);

        dividerPaint = new Paint();
        dividerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dividerPaint.setColor(dividerColor);

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float x = scrollOffset;
        if (tabCount != 0) {
            tabWidth = getWidth() / tabCount;
            // Example: width 300, three tabs, margin 0, currentTab 1 and the pager scrolled to
            // 450, halfway to page 2. Then tabWidth is 100 and x = (450 - 300) / 3 = 50, so the
            // bar spans 150 to 250, halfway between tab 1 and tab 2.
            x = (scrollOffset - currentTab * (getWidth() + viewPager.getPageMargin())) / tabCount;
        } else {
            tabWidth = getWidth();
        }

        // draw text tab line
        Path textTabPath = indicatorPath;
        textTabPath.rewind();

        float left = tabWidth * currentTab + 0 + x;
        float right = x + tabWidth * (currentTab + 1) - 0;
        // The bar is indicatorPadding tall and sits indicatorHeight above the bottom edge. Every y
        // below is shifted down one pixel when the path is built.
        float top = getHeight() - indicatorHeight - indicatorPadding;
        float bottom = getHeight() - indicatorHeight;

        textTabPath.moveTo(left, top + 1);
        textTabPath.lineTo(right, top + 1);
        textTabPath.lineTo(right, bottom + 1);
        textTabPath.lineTo(left, bottom + 1);
        textTabPath.close();
        canvas.drawPath(textTabPath, indicatorPaint);

        //draw Divider
        int tabCount = tabs.size();
        // The local tabCount shadows the field and comes from the list. Lines are drawn only at
        // inner boundaries, for example at x = 100 and 200 for three tabs 100 wide.
        for (int i = 1; i < tabCount; i++) {
            canvas.drawLine(tabWidth * i, 0, tabWidth * i + 1, getHeight(), dividerPaint);
        }
    }

    /**
     * Falls back to "title N" when the list has no entry at that position.
     */
    private String getTabTitle(int position) {
        String title = "title " + position;
        if (tabs != null && tabs.size() > position) {
            title = tabs.get(position).getTitle();
        }
        return title;
    }

    /**
     * 0 means no icon; addTab sets a drawable only for positive ids.
     */
    private int getTabIconRes(int position) {
        int iconResId = 0;
        if (tabs != null && tabs.size() > position) {
            iconResId = tabs.get(position).getIconResId();
        }
        return iconResId;
    }

    /**
     * A position with no entry counts as disabled.
     */
    private boolean isTabEnabled(int position) {
        boolean enabled = false;
        if (tabs != null && tabs.size() > position) {
            enabled = tabs.get(position).enabled;
        }
        return enabled;
    }

    /**
     * Receives the pager's scroll position and redraws so the bar follows it.
     */
    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
        invalidate();
    }

    public synchronized void selectTab(int position) {
        // Returns early when the position is already current, so the pager is not set again.
        if (currentTab != position) {
            setCurrentTab(position);
            invalidate();
        }
    }

    /**
     * Replace all tabs with the given ones and select the tab at the given position.
     *
     * @param position index of the tab to select
     * @param tabs     tabs to show
     * @param pager    ViewPager linked to the tabs
     */
    public void setTabs(int position, List<TabInfo> tabs, ViewPager pager) {
        // Removes the old children and restarts id numbering, so ids run from tabIdBase to
        // tabIdBase + n - 1.
        removeAllViews();
        tabIdCounter = 0;
        // The pager is assigned before setCurrentTab below, because that call moves the pager.
        viewPager = pager;
        this.tabs = tabs;
        tabCount = tabs.size();

        for (int i = 0; i < tabCount; i++) {
            addTab(i, getTabTitle(i), getTabIconRes(i), isTabEnabled(i));
        }

        setCurrentTab(position);

        invalidate();
    }

    /**
     * Add a tab view to this indicator
     */

    protected void addTab(final int index, final String text, int iconResId, boolean enabled) {
        // Inflating with this as the root but not attaching gives the view LinearLayout params,
        // which are adjusted below before addView attaches it.
        final View tabView = layoutInflater.inflate(R.layout.title_flow_indicator, this, false);
        TextView textView = (TextView) tabView.findViewById(R.id.tab_title);
        if (textColor != null)
            textView.setTextColor(textColor);
        if (textSize > 0)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setText(text);

        if (iconResId > 0)
            textView.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);

        // Post-increment: the first tab gets tabIdBase, the second tabIdBase + 1.
        tabView.setId(tabIdBase + tabIdCounter++);

        tabView.setOnClickListener(this);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(tabView);
    }

    /**
     * Changes only the index that drawing and the next selection use. Tabs are not restyled, the
     * pager does not move and nothing is redrawn.
     */
    public void setDisplayedPage(int position) {
        currentTab = position;
    }

    public boolean getChangeOnClick() {
        return changeOnClick;
    }

    public void setChangeOnClick(boolean changeOnClick) {
        this.changeOnClick = changeOnClick;
    }

    @Override
    public void onClick(View v) {
        // Example: a click on the view with id tabIdBase + 2 selects tab 2, and setCurrentTab
        // ignores ids that map outside the tab range.
        setCurrentTab(v.getId() - tabIdBase);
    }

    /**
     * Counts child views, so it is 0 before setTabs.
     */
    public int getTabCount() {
        return (getChildCount());
    }

    /**
     * Set the active tab
     */
    public synchronized void setCurrentTab(int position) {
        // A position out of range is ignored without any change.
        if (position < 0 || position >= getTabCount()) {
            return;
        }

        // The old child can be missing when currentTab points past the children, for example after
        // setDisplayedPage or a shorter tab set.
        final View prevTextTab = getChildAt(currentTab);
        if (prevTextTab != null) {
            prevTextTab.setSelected(false);
            updateTabStyle(prevTextTab, false);
        }

        currentTab = position;
        final View textTab = getChildAt(currentTab);
        textTab.setSelected(true);
        updateTabStyle(textTab, true);

        // Keeps the pager on the same page as the selected tab.
        viewPager.setCurrentItem(currentTab);

        invalidate();
    }

    private void updateTabStyle(View textTabView, boolean selected) {
        TextView textTab = (TextView) textTabView.findViewById(R.id.tab_title);

        // The selected child gets the selected size and color, and the deselected child gets the
        // normal pair back.
        textTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? selectedTextSize : textSize);
        textTab.setTextColor(selected ? selectedTextColor : textColor);
    }

    @Override
    public void onFocusChange(View oldTab, boolean hasFocus) {
        // Focus arriving on the indicator is passed on to the current tab's child. When the
        // focused view is one of the tabs instead, that tab is selected.
        if (oldTab == this && hasFocus && getTabCount() > 0) {
            getChildAt(currentTab).requestFocus();
        } else if (hasFocus) {
            int numTabs = getTabCount();
            for (int i = 0; i < numTabs; ++i) {
                if (getChildAt(i) == oldTab) {
                    setCurrentTab(i);
                    return;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Before any scroll is reported with a later tab selected, the pager's offset for that tab
        // is used. Example: width 300, margin 10 and tab 2 give 620, and onDraw then computes x =
        // (620 - 2 * 310) / 3 = 0, so the bar starts under tab 2.
        if (scrollOffset == 0 && currentTab != 0) {
            scrollOffset = (getWidth() + viewPager.getPageMargin()) * currentTab;
        }
    }

    /**
     * Describes one tab: title, icon, fragment class with optional arguments, and a fragment built
     * when first needed. Only id, title, icon and selected go through a Parcel.
     */
    public static class TabInfo implements Parcelable {
        private int id;
        private int iconResId;
        public boolean enabled = false;
        public Fragment fragment = null;
        private String title = null;
        public boolean selected = false;
        public Class fragmentClass = null;
        private Bundle arguments;

        /**
         * Both creator methods forward to the Parcel constructor and an array of the requested
         * size.
         */
        public static final Parcelable.Creator<TabInfo> CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return parseTabInfo(source);
            }

            @Override
            public Object[] newArray(int size) {
                return newTabInfoArray(size);
            }

            public TabInfo parseTabInfo(Parcel source) {
                return new TabInfo(source);
            }

            public TabInfo[] newTabInfoArray(int size) {
                return new TabInfo[size];
            }
        };

        /**
         * The other constructors delegate here with icon 0, which addTab treats as no icon.
         */
        public TabInfo(int id, String title, int iconResId, Class clazz) {
            super();
            this.title = title;
            this.id = id;
            this.iconResId = iconResId;
            fragmentClass = clazz;
        }

        public TabInfo(int id, String title, Class clazz, Bundle arguments) {
            this(id, title, 0, clazz);
            this.arguments = arguments;
        }

        public TabInfo(int id, String title, Class clazz) {
            this(id, title, 0, clazz);
        }

        /**
         * Reads the fields in the same order writeToParcel writes them, so a change to one method
         * needs the same change in the other.
         */
        public TabInfo(Parcel src) {
            id = src.readInt();
            title = src.readString();
            iconResId = src.readInt();
            // selected travels as 1 or 0.
            selected = src.readInt() == 1;
        }

        public String getTitle() {
            return title;
        }

        public int getIconResId() {
            return iconResId;
        }

        /**
         * Built on the first call through the class's public no-argument constructor and then
         * cached. If that fails, the stack trace is printed and null is returned, so the next call
         * tries again.
         */
        public Fragment getFragment() {
            if (fragment == null) {
                try {
                    fragment = (Fragment) fragmentClass.getConstructor().newInstance();
                    if (arguments != null) {
                        fragment.setArguments(arguments);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return fragment;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(title);
            dest.writeInt(iconResId);
            dest.writeInt(selected ? 1 : 0);
        }
    }
}
