/*
 * Tag adapter variant that shows each tag's total user count next to the fixed user icon.
 */
package net.brilano.funvideo.explore.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Tag;

public class TagUsersAdapter extends TagListAdapter {
    public TagUsersAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindText(TextView countView, Tag tag) {
        // Reads the count through the tag's users object, which must not be null.
        countView.setText(String.valueOf(tag.getUsers().getTotalCount()));
    }

    @Override
    protected void bindImage(ImageView iconView, Tag tag) {
        iconView.setImageResource(R.drawable.explore_tag_user);
    }
}
