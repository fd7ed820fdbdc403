/*
 * Builds one tag row per item for a binder container, showing the tag name, its total video count
 * and the video icon; a click opens the tag details screen.
 */
package net.brilano.funvideo.explore.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Tag;

public class TagVideosListAdapter extends TagAdapterBase {

    public TagVideosListAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createItemView(int i) {
        View view = inflater.inflate(R.layout.explore_tag_item, null);
        // The click listener reads this Integer index back to find the tag.
        view.setTag(Integer.valueOf(i));
        view.setOnClickListener(clickListener);
        TextView nameView = (TextView)view.findViewById(R.id.name);
        TextView countView = (TextView)view.findViewById(R.id.count);
        ImageView iconView = (ImageView)view.findViewById(R.id.icon);

        Tag tag = getItem(i);
        nameView.setText("#" + tag.getName());
        countView.setText(String.valueOf(tag.getVideos().getTotalCount()));
        // The icon is set explicitly, unlike in the user-count binder.
        iconView.setImageResource(R.drawable.explore_tag_video);

        return view;
    }
}
