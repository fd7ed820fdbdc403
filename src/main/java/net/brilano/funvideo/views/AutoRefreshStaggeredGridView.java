/*
 * A StaggeredGridView that requests more items when scrolling stops with the last position
 * visible, built the same way as AutoRefreshListView. An internal scroll listener flips the
 * loading flag and notifies the OnRefreshListener. Further requests are suppressed until
 * hideLoading is called. The footer passed to setRefreshView acts as the spinner and is made
 * visible only while loading.
 */
package net.brilano.funvideo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.etsy.android.grid.StaggeredGridView;

public class AutoRefreshStaggeredGridView extends StaggeredGridView {

    private OnRefreshListener refreshListener;
    private View refreshView;
    private boolean loading;
    private boolean refreshEnabled;

    public AutoRefreshStaggeredGridView(Context context) {
        super(context);
        init();
    }

    public AutoRefreshStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoRefreshStaggeredGridView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from each constructor so refresh is on by default and the scroll listener exists from
     * the start; replacing the scroll listener from outside would disable auto refresh.
     */
    private void init() {
        refreshEnabled = true;

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Without an adapter getCount has nothing to compare against, and
                // setRefreshEnabled(false) silences requests without removing the listener.
                if (getAdapter() == null || !refreshEnabled) {
                    return;
                }
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Idle alone is not enough: the last visible position must equal the final
                    // index, and no request may already be in flight.
                    if (!isLoading() && getLastVisiblePosition() == getCount() - 1) {
                        showLoading();
                        if (refreshListener != null) {
                            refreshListener.onRefresh(AutoRefreshStaggeredGridView.this);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    public boolean isLoading() {
        return loading;
    }

    public void hideLoading() {
        if (!isLoading()) {
            return;
        }
        loading = false;
        if (refreshView != null) {
            refreshView.setVisibility(INVISIBLE);
        }
    }

    public void showLoading() {
        if (isLoading()) {
            return;
        }
        loading = true;
        if (refreshView != null) {
            refreshView.setVisibility(VISIBLE);
        }
    }

    /**
     * Adds the footer and hides it at once, so it appears only after the first showLoading.
     */
    public void setRefreshView(View refreshView) {
        this.refreshView = refreshView;
        addFooterView(refreshView);
        refreshView.setVisibility(INVISIBLE);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface OnRefreshListener {
        void onRefresh(AutoRefreshStaggeredGridView listView);
    }
}
