/*
 * Lays out every adapter item at once in a single horizontal LinearLayout inside the scroll view,
 * with no view recycling. setAdapter moves the DataSetObserver from the old adapter to the new one
 * and rebuilds the row, and each later data change rebuilds it again. Each scroll change is
 * reported to an optional listener as the new x offset.
 */
package net.brilano.funvideo.videoeditor;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontally scrolling row of the adapter's views. The row is rebuilt when the adapter's data
 * changes.
 */
public class HorizontalListView extends HorizontalScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollX);
    }

    /**
     * The one direct child a HorizontalScrollView allows; item views are added to it, never to
     * this view.
     */
    private final LinearLayout row;
    private ListAdapter adapter;
    private OnScrollListener scrollListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Wrap-content width lets the row grow wider than the view so there is something to
        // scroll, while match-parent height fills it.
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering stops the replaced adapter's changes from rebuilding this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRow();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Scroll offset in pixels from the first item.
     */
    public int getCurrentX() {
        return getScrollX();
    }

    private void fillRow() {
        row.removeAllViews();
        if (adapter != null) {
            // getView gets null as convertView every time, so each rebuild creates fresh item
            // views: a 20-item adapter creates 20 views on every change.
            for (int i = 0; i < adapter.getCount(); i++) {
                row.addView(adapter.getView(i, null, row));
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // l is the new horizontal offset; the vertical values are not passed on.
            scrollListener.onScroll(l);
        }
    }
}
