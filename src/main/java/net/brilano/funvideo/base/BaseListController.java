package net.brilano.funvideo.base;

import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.api.ApiError;
import net.brilano.funvideo.utils.ObservableList;

/**
 * Base class for page list presenter. it helps manage paging and pull to refresh.
 * then notify the status change to listeners.
 */
public abstract class BaseListController<Data>
        implements ObservableList.OnChangeListener {
    /**
     * Set by forceRefresh so old items stay until the first new page arrives, then are cleared in
     * onPageLoaded.
     */
    protected boolean clearPending;
    protected boolean hasMore = true;
    private boolean loading;
    private ArrayList<ListListener> listeners = new ArrayList<>();
    private ObservableList<Data> items = new ObservableList<>(this);

    private Runnable startRunnable;
    private Runnable finishRunnable;
    private Runnable errorRunnable;
    private ApiError lastError;

    private final Handler handler;
    private BaseAdapter adapter;

    /**
     * Callbacks are posted to the creating thread's looper, or the main looper when that thread
     * has none. Listeners therefore run there whatever thread completes a load.
     */
    protected BaseListController() {
        Looper myLooper = Looper.myLooper();
        if (null == myLooper) {
            myLooper = Looper.getMainLooper();
        }
        handler = new Handler(myLooper);
        startRunnable = new Runnable() {
            @Override
            public void run() {
                loading = true;
                // Listeners must not add or remove listeners inside a callback: this for-each over
                // an ArrayList would throw ConcurrentModificationException.
                for (ListListener listener : listeners) {
                    listener.onLoadStarted(BaseListController.this);
                }
            }
        };

        finishRunnable = new Runnable() {
            @Override
            public void run() {
                loading = false;
                for (ListListener listener : listeners) {
                    listener.onLoadFinished(BaseListController.this);
                }
            }
        };

        errorRunnable = new Runnable() {
            @Override
            public void run() {
                loading = false;
                for (ListListener listener : listeners) {
                    // lastError is read when the runnable runs, so a later onLoadError before then
                    // replaces it.
                    listener.onLoadError(BaseListController.this, lastError);
                }
            }
        };
    }

    public void addListener(ListListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ListListener listener) {
        listeners.remove(listener);
    }

    /**
     * A reference to the adapter is stored here, so that it can be notified when the data set
     * changes.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Initial load or Pull to refresh current page. If the paged list already
     * reach end, then it shouldn't notify start. Override this to customize loading behaviour.
     *
     * @return true if loading started, false if the paged list already reached the end.
     */
    public boolean refresh() {
        // At the end of the list, a pending clear is dropped and no start is notified.
        if (!isHasMore()) {
            clearPending = false;
        } else {
            // Set here as well as in startRunnable so isLoading is true before the posted callback
            // runs.
            loading = true;
            notifyStarted();
            startLoading();
            return true;
        }
        return false;
    }

    protected void startLoading() {}

    /**
     * Reset for pull to refresh
     */
    public void resetPaging() {
        // Clears items immediately, unlike forceRefresh, which waits for the next page.
        hasMore = true;
        clearItems();
    }

    /**
     * Reset and start loading
     */
    public void forceRefresh() {
        // hasMore must be true before refresh, or refresh would stop at the end check. Pending
        // notifications and the loader are cancelled before onReset so nothing from the old load
        // survives.
        hasMore = true;
        clearPending = true;
        cancelPending();
        onReset();
        refresh();
    }

    protected void onReset() {

    }

    /**
     * Removes listener notifications still pending on the handler
     */
    public void cancelPending() {
        synchronized (handler) {
            // removeCallbacks drops every queued post of each runnable.
            handler.removeCallbacks(startRunnable);
            handler.removeCallbacks(finishRunnable);
            handler.removeCallbacks(errorRunnable);
        }
    }

    protected void notifyStarted() {
        synchronized (handler) {
            handler.post(startRunnable);
        }
    }

    protected void onPageLoaded(List<Data> items) {
        // Clear before append so a forced refresh replaces the old items with the new page.
        if (clearPending) {
            clearPending = false;
            clearItems();
        }

        if (items != null) {
            appendItems(items);
        }

        synchronized (handler) {
            handler.post(finishRunnable);
        }
    }

    protected void appendItems(List<Data> items) {
        this.items.addAll(items);
    }

    public int getItemCount() {
        return items.size();
    }

    public Data getItem(int position) {
        return items.get(position);
    }

    protected void clearItems() {
        items.clear();
    }

    protected void markNoMore() {
        hasMore = false;
    }

    protected void onLoadError(ApiError error) {
        lastError = error;
        synchronized (handler) {
            handler.post(errorRunnable);
        }
    }

    public ObservableList<Data> getItems() {
        return items;
    }

    @Override
    public void onChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Meant to be called when this instance isn't needed anymore. Drops pending notifications,
     * listeners, the adapter and the loaded items.
     */
    public void destroy() {
        cancelPending();
        listeners.clear();
        adapter = null;
        // Also sets hasMore back to true and empties the items.
        resetPaging();
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isLoading() {
        return loading;
    }

    public interface ListListener {
        void onLoadStarted(BaseListController controller);

        void onLoadError(BaseListController controller, ApiError error);

        void onLoadFinished(BaseListController controller);
    }

}
