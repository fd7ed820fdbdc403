/*
 * Lays out one child view per adapter item in a vertical LinearLayout instead of a scrolling,
 * recycling list. Every constructor calls init, which creates a DataSetObserver that rebuilds all
 * children whenever the adapter reports a change or invalidation. setAdapter moves that observer
 * from the old adapter to the new one. Each child gets its position as its view id, so a click can
 * pass that position and the adapter's item id to the listener set through setOnItemClickListener.
 */
package net.brilano.funvideo.music;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class HeaderListView extends LinearLayout {
    /**
     * The adapter whose items become the children; the observer is registered only on this one.
     */
    private BaseAdapter adapter;
    private DataSetObserver adapterObserver;
    private AdapterView.OnItemClickListener itemClickListener;

    public HeaderListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        // The observer is created once and reused, so the instance unregistered from the previous
        // adapter in setAdapter is the one that was registered.
        adapterObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                rebuildViews();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                rebuildViews();
            }
        };
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public HeaderListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setAdapter(BaseAdapter adapter) {
        // Passing the current adapter again does nothing, so the observer is not registered twice
        // and the views are not rebuilt.
        if (adapter != this.adapter) {
            if (this.adapter != null) {
                this.adapter.unregisterDataSetObserver(adapterObserver);
            }

            this.adapter = adapter;
            this.adapter.registerDataSetObserver(adapterObserver);
            rebuildViews();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Discards every child and calls getView with a null convertView for each position, so no view
     * is recycled and each change costs a full rebuild. For example, 3 items give children with
     * ids 0, 1 and 2.
     */
    private void rebuildViews() {
        removeAllViews();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, null, this);
            view.setId(i);
            addView(view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The AdapterView argument is null because this layout is not an
                        // AdapterView, so listeners must not use it. The id read back from the
                        // view is the item's position.
                        itemClickListener.onItemClick(null, v, v.getId(), adapter.getItemId(v.getId()));
                    }
                }
            });
        }
    }
}
