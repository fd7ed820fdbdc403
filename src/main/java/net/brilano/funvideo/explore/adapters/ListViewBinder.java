/*
 * Rebuilds a container view from a list. setItems stores the list and calls refresh. refresh
 * clears the view, hides it when the list is empty, and appends one subclass-made child per item
 * in index order.
 */
package net.brilano.funvideo.explore.adapters;

import android.view.View;

import java.util.List;

import net.brilano.funvideo.explore.ui.BaseView;

public abstract class ListViewBinder<T> {

    private List<T> items;

    private BaseView view;

    public void setView(BaseView view) {
        this.view = view;
    }

    public void setItems(List<T> items) {
        this.items = items;
        refresh();
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Does nothing until setView has been called. getItem needs a list from setItems that holds
     * index i.
     */
    public void refresh() {
        if (view != null) {
            view.clearContent();

            if (getCount() > 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }

            for (int i = 0; i < getCount(); ++i) {
                view.addContent(createItemView(i));
            }
        }
    }

    protected abstract View createItemView(int i);

    protected T getItem(int i) {
        return items.get(i);
    }
}
