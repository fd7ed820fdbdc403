/*
 * Builds popular-user rows for a ListViewBinder container, inflating one fresh view per item with
 * no recycling. Each row stores its index in its tag, and the shared click listener reads that
 * index back to open the user's profile. The medal image depends on the index. Avatar, name and
 * favorite count come from the item.
 */
package net.brilano.funvideo.explore.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.relationship.UserProfileActivity;

public class PopularPeopleListAdapter extends ListViewBinder<UserProfile2> {

    private Context context;
    private LayoutInflater inflater;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    public PopularPeopleListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.main_default_avatar)
                .showImageOnFail(R.drawable.main_default_avatar)
                .build();

    }

    @Override
    protected View createItemView(int i) {
        // Inflated without a parent, so the layout params on the layout's root element are not
        // applied.
        View view = inflater.inflate(R.layout.explore_popular_people_list_item, null);
        // The click listener casts this Integer index back to find the item.
        view.setTag(Integer.valueOf(i));
        view.setOnClickListener(clickListener);
        ImageView medalView = (ImageView)view.findViewById(R.id.medal);
        CircleImageView avatarView = (CircleImageView)view.findViewById(R.id.avatar);
        TextView nameView = (TextView)view.findViewById(R.id.name);
        TextView countView = (TextView)view.findViewById(R.id.count);

        switch (i) {
        case 0:
            medalView.setImageResource(R.drawable.explore_user_gold_medal);
            break;
        case 1:
            medalView.setImageResource(R.drawable.explore_user_silver_medal);
            break;
        case 2:
            medalView.setImageResource(R.drawable.explore_user_bronze_medal);
            break;
        // Every index past 2 also gets the bronze image, and this binder never sets a rank number.
        default:
            medalView.setImageResource(R.drawable.explore_user_bronze_medal);
            break;
        }

        UserProfile2 user = getItem(i);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(user.getAvatar(), avatarView, displayOptions);
        nameView.setText(user.getName());
        countView.setText(String.valueOf(user.getFavoriteCount()));

        return view;
    }

    /**
     * As a field initializer, this listener exists before any row is created, because field
     * initializers run before the constructor body.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // launch user profile activity here
            int position = ((Integer) v.getTag()).intValue();
            UserProfile2 user = getItem(position);
            // Opens the profile with the context stored at construction rather than the clicked
            // view's context.
            UserProfileActivity.startFromProfile(context, user);
        }
    };
}
