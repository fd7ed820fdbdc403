/*
 * Supplies ranked rows of popular users to a list widget, reading the count and items from a
 * HotUsersLoader that it registers itself with. Rows are recycled through a ViewHolder stored in
 * each row's tag. The first three positions show a medal image, and later positions show a rank
 * number instead. Avatars load through Universal Image Loader with one options object shared by
 * all rows.
 */
package net.brilano.funvideo.explore.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.explore.tags.HotUsersLoader;

public class PopularPeopleAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    private HotUsersLoader source;

    public PopularPeopleAdapter(Context context, HotUsersLoader loader) {
        inflater = LayoutInflater.from(context);
        // Avatars are cached in memory and on disk, decoded as RGB_565 and scaled exactly to the
        // view. The default avatar shows while loading and also when loading fails.
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.main_default_avatar)
                .showImageOnFail(R.drawable.main_default_avatar)
                .build();
        source = loader;
        // Hands this adapter to the loader, so the loader passed in must not be null.
        source.setAdapter(this);
    }

    @Override
    public int getCount() {
        return source.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return getUserAt(position);
    }

    public UserProfile2 getUserAt(int position) {
        return source.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id follows the position rather than the user.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its child views are looked up once. A recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.explore_popular_people_list_item, parent, false);
            holder = new ViewHolder();
            holder.medalView = (ImageView)convertView.findViewById(R.id.medal);
            holder.rankView = (TextView)convertView.findViewById(R.id.rank);
            holder.avatarView = (CircleImageView)convertView.findViewById(R.id.avatar);
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.countView = (TextView)convertView.findViewById(R.id.count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        UserProfile2 user = getUserAt(position);

        // Both views get their visibility set in both branches, because a recycled row may still
        // carry the other state. Positions 0 to 2 show the medal, and from position 3 on the rank
        // text shows.
        if (position > 2) {
            holder.medalView.setVisibility(View.GONE);
            holder.rankView.setVisibility(View.VISIBLE);
        } else {
            holder.rankView.setVisibility(View.GONE);
            holder.medalView.setVisibility(View.VISIBLE);
        }

        switch (position) {
        case 0:
            holder.medalView.setImageResource(R.drawable.explore_user_gold_medal);
            break;
        case 1:
            holder.medalView.setImageResource(R.drawable.explore_user_silver_medal);
            break;
        case 2:
            holder.medalView.setImageResource(R.drawable.explore_user_bronze_medal);
            break;
        default:
            // The rank is one-based: position 3 shows "#4" and position 9 shows "#10".
            holder.rankView.setText("#" + (position + 1));
            break;
        }

        // Every row sets avatar, name and count again, so a recycled row never keeps the previous
        // user's data.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avatarView, displayOptions);
        holder.nameView.setText(user.getName());
        holder.countView.setText(String.valueOf(user.getFavoriteCount()));

        return convertView;
    }

    class ViewHolder {
        ImageView medalView;
        TextView rankView;
        CircleImageView avatarView;
        TextView nameView;
        TextView countView;
    }
}
