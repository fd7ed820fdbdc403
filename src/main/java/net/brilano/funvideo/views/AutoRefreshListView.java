/*
 * A ListView that asks for more data when the user stops scrolling with the last position in view.
 * The scroll listener installed by init sets the loading flag through showLoading and then calls
 * the registered OnRefreshListener. The caller must call hideLoading once its data arrives,
 * because no further refresh fires while the flag is set. An optional footer, set through
 * setRefreshView, is shown and hidden in step with that flag.
 */
package net.brilano.funvideo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class AutoRefreshListView extends ListView {

    private OnRefreshListener refreshListener;
    private View refreshView;
    private boolean loading;
    private boolean refreshEnabled;

    public AutoRefreshListView(Context context) {
        super(context);
        init();
    }

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoRefreshListView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public AutoRefreshListView(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this, so refresh starts enabled and the listener is installed before
     * any caller code runs; a later external setOnScrollListener call would replace it.
     */
    private void init() {
        refreshEnabled = true;

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (getAdapter() == null || !refreshEnabled) {
                    return;
                }
                if (scrollState == SCROLL_STATE_IDLE) {
                    // getCount includes footer views, so with a footer set the trigger is the
                    // footer itself; for example 10 rows plus a footer give a count of 11, and the
                    // refresh fires when position 10 is visible.
                    if (!isLoading() && getLastVisiblePosition() == getCount() - 1) {
                        // The flag is set before the listener runs, so further idle events are
                        // ignored until hideLoading clears it.
                        showLoading();
                        if (refreshListener != null) {
                            refreshListener.onRefresh(AutoRefreshListView.this);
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
     * The view becomes a list footer, so it fills the last position that the scroll check looks
     * for, and it stays invisible until showLoading.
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
        void onRefresh(AutoRefreshListView listView);
    }
}
