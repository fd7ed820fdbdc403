/*
 * Builds one tag row per item for a binder container, showing the tag name and its total user
 * count; a click opens the tag details screen.
 */
package net.brilano.funvideo.explore.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Tag;

public class TagUsersListAdapter extends TagAdapterBase {

    public TagUsersListAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createItemView(int i) {
        // The icon view is never set here, so it shows whatever the layout defines.
        View view = inflater.inflate(R.layout.explore_tag_item, null);
        view.setTag(Integer.valueOf(i));
        view.setOnClickListener(clickListener);
        TextView nameView = (TextView)view.findViewById(R.id.name);
        TextView countView = (TextView)view.findViewById(R.id.count);

        Tag tag = getItem(i);
        nameView.setText("#" + tag.getName());
        countView.setText(String.valueOf(tag.getUsers().getTotalCount()));

        return view;
    }
}
