/*
 * Shared base for tag-list binders. It holds the context and inflater, plus one click listener
 * that opens the tag details screen for the clicked row.
 */
package net.brilano.funvideo.explore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import net.brilano.funvideo.api.beans.v2.Tag;
import net.brilano.funvideo.explore.activities.TagDetailsActivity;

public abstract class TagAdapterBase extends ListViewBinder<Tag> {

    protected Context context;
    protected LayoutInflater inflater;

    public TagAdapterBase(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Expects every row view to carry its Integer index as its tag; subclasses set that tag in
     * createItemView.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // launch tag detail activity here
            int position = ((Integer) v.getTag()).intValue();
            Tag t = getItem(position);
            TagDetailsActivity.start(context, t);
        }
    };
}
