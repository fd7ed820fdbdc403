/*
 * Renders grid cells for a collection's videos, each with a selection checkbox. getView reuses a
 * cell only when its tag is this adapter's ViewHolder. It binds the preview image, title, author
 * name, avatar, favorite icon and like count. It then sizes a mask view to the cell's computed
 * height and shows the mask only for unchecked videos. Whether the favorite icon is selected comes
 * from the shared ItemCache.
 */
package net.brilano.funvideo.collection;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.util.DynamicHeightImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.blocking.AppEventBus;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.main.adapter.BaseVideoAdapter;
import net.brilano.funvideo.utils.ScreenUtils;

public class CollectionVideoAdapter extends BaseVideoAdapter {
    private class ViewHolder {
        DynamicHeightImageView imageView;
        TextView titleView;
        View borderView;
        CircleImageView avatarView;
        TextView nameView;
        ImageView likeIconView;
        TextView likeCountView;
        View maskView;
        CheckBox checkBox;
    }

    private int columnWidth;
    private int titleHeight;
    private int titleBorderHeight;
    private int userMarginTop;
    private int userMarginBottom;
    private int avatarSize;
    private int bottomMargin;

    public CollectionVideoAdapter(Context context) {
        super(context);

        final int itemMargin = resources.getDimensionPixelSize(R.dimen.main_video_item_margin);
        // Two columns, each half the screen width less three item margins: a 1080-pixel screen
        // with a 10-pixel margin gives 540 - 30 = 510.
        columnWidth = ScreenUtils.getScreenWidth(context) / 2 - itemMargin * 3;

        titleHeight = resources.getDimensionPixelSize(R.dimen.main_video_title_height);
        titleBorderHeight = resources.getDimensionPixelSize(R.dimen.main_video_title_border_height);
        userMarginTop = resources.getDimensionPixelSize(R.dimen.main_video_user_margin_top);
        userMarginBottom = resources.getDimensionPixelSize(R.dimen.main_video_user_margin_bottom);
        avatarSize = resources.getDimensionPixelSize(R.dimen.main_video_user_avatar_size);
        bottomMargin = resources.getDimensionPixelSize(R.dimen.main_video_user_margin_bottom);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view from another layout has a different tag or none, so it is inflated anew
        // rather than cast.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = inflater.inflate(R.layout.collection_video_delete_grid_item, parent, false);
            holder = new ViewHolder();

            holder.imageView = (DynamicHeightImageView) convertView.findViewById(R.id.image);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.borderView = convertView.findViewById(R.id.border);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.likeIconView = (ImageView) convertView.findViewById(R.id.like_icon);
            holder.likeCountView = (TextView) convertView.findViewById(R.id.like_count);
            holder.maskView = convertView.findViewById(R.id.mask);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Video2 video = getVideo(position);
        bindImage(position, holder.imageView, video.getPreview());

        // The height is the image height, found from the column width and the position's stored
        // ratio (0 if none), plus the user-row margins, the avatar and the bottom margin. For
        // example, width 510, ratio 1.5, margins 8+8+8 and avatar 40 give 765 + 64 = 829; a title
        // adds its own height and its border.
        double height = columnWidth * heightRatios.get(position, 0.0) + userMarginTop + userMarginBottom + avatarSize + bottomMargin;
        String title = video.getTitle();
        // A title made only of spaces counts as empty, so the title and its border are hidden and
        // add nothing to the height.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(title.trim())) {
            height += (titleHeight + titleBorderHeight);

            holder.titleView.setText(title);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.borderView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setText("");
            holder.titleView.setVisibility(View.GONE);
            holder.borderView.setVisibility(View.GONE);
        }

        String name = video.getProfile() != null ? video.getProfile().getName() : null;
        if (TextUtils.isEmpty(name)) {
            holder.nameView.setText("");
        } else {
            holder.nameView.setText(name);
        }

        // Defaults are set first because the cell may be recycled from a video that had an avatar
        // or a favored state.
        holder.avatarView.setImageResource(R.drawable.main_default_avatar);
        holder.likeIconView.setImageResource(R.drawable.main_like_icon_normal);

        UserProfile2 profile = video.getProfile();

        if (null != profile) {
            String avatar = profile.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                SessionManager.loadAvatar(profile.getUri(), avatar, holder.avatarView, imageOptions);
            }
            // The favorite state is checked only when the video has a profile; without a profile
            // the icon stays normal even for a favored URI.
            if (AppEventBus.getItemCache().isFavorite(video.getUri())) {
                holder.likeIconView.setImageResource(R.drawable.main_like_icon_selected);
            }
        }

        // Formats the video's favorite count into the like-count string resource.
        holder.likeCountView.setText(resources.getString(R.string.main_video_like_count, video.getFavoriteCount()));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.maskView.getLayoutParams();
        // The double height is truncated to whole pixels.
        params.height = (int) height;
        holder.maskView.setLayoutParams(params);

        // A checked video hides the mask, with INVISIBLE keeping its space, and ticks the box;
        // unchecked videos are masked.
        if (video.isChecked()) {
            holder.maskView.setVisibility(View.INVISIBLE);
            holder.checkBox.setChecked(true);
        }
        else
        {
            holder.maskView.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }
}
