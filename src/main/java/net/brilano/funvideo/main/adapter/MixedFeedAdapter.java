/*
 * Feed adapter that mixes video cells and Facebook native ad cells, choosing the layout from each
 * item's type string. Video cells reuse the base class's stable random height and
 * position-coloured placeholder, and show the title, the uploader's avatar and name, and the
 * favourite state and count. Ad cells take the NativeAd cached for their position in AdCache and
 * register the cell for ad interaction, after detaching any ad that was bound to a recycled cell.
 * While the feed is loading more, some positions ask AdCache to preload an ad.
 */
package net.brilano.funvideo.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.facebook.ads.NativeAd;

import de.hdodenhof.circleimageview.CircleImageView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.blocking.AppEventBus;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.store.AdCache;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MixedFeedAdapter extends BaseVideoAdapter {
    /**
     * Set through setClickListener and attached to avatars only when rows are bound, so a listener
     * set later reaches only rows bound after that.
     */
    protected View.OnClickListener clickListener;
    public MixedFeedAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Video2 item = getVideo(position);
        // Items of type facebookNativeAd use view type 0 and all others use 1, matching the two
        // types counted above; getType must not be null.
        if(item.getType().equals("facebookNativeAd")) return 0;
        else return 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        Video2 video = getVideo(position);
        // Preloading happens only while more items are loading, at positions 7, 22, 37 and so on,
        // since 22 % 15 == 7.
        if (videoSource.isLoadingMore() && (position % 15) == 7) {
            AdCache.getInstance().preload(position);
        }
        if (video.getType().equals("facebookNativeAd")) { // if ads
            view = bindAdView(position, view);
        } else {
            VideoViewHolder holder;
            // A new row is inflated unless the recycled view already carries a VideoViewHolder, so
            // an ad cell is never reused as a video cell.
            if (view == null || view.getTag() == null || !(view.getTag() instanceof VideoViewHolder)) {
                view = inflater.inflate(R.layout.main_staggered_grid_item, container, false);
                holder = new VideoViewHolder();
                holder.image = (DynamicHeightImageView) view.findViewById(R.id.image);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.border = view.findViewById(R.id.border);
                holder.avatar = (CircleImageView) view.findViewById(R.id.avatar);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.likeIcon = (ImageView) view.findViewById(R.id.like_icon);
                holder.likeCount = (TextView) view.findViewById(R.id.like_count);
                view.setTag(holder);
            } else {
                holder = (VideoViewHolder) view.getTag();
            }

            bindImage(position, holder.image, video.getPreview());

            String title = video.getTitle();
            // Titles that are empty or only whitespace, such as "   ", hide both the title and its
            // border.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(title.trim())) {
                holder.title.setText(title);
                holder.title.setVisibility(View.VISIBLE);
                holder.border.setVisibility(View.VISIBLE);
            } else {
                holder.title.setText("");
                holder.title.setVisibility(View.GONE);
                holder.border.setVisibility(View.GONE);
            }

            holder.avatar.setImageResource(R.drawable.main_default_avatar);
            // The tag is set on every bind, even to null, so a recycled avatar never keeps the
            // previous row's profile.
            holder.avatar.setTag(video.getProfile());
            if (clickListener != null) holder.avatar.setOnClickListener(clickListener);
            String name = video.getProfile() != null ? video.getProfile().getName() : null;
            if (TextUtils.isEmpty(name)) {
                holder.name.setText("");
            } else {
                holder.name.setText(name);
            }
            // The like icon is reset first and turns selected only when there is a profile and the
            // item cache marks the video URI as a favourite.
            holder.likeIcon.setImageResource(R.drawable.main_like_icon_normal);
            UserProfile2 profile = video.getProfile();
            if (profile != null) {
                String imageUrl = profile.getAvatar();
                if (!TextUtils.isEmpty(imageUrl)) {
                    SessionManager.loadAvatar(profile.getUri(), imageUrl, holder.avatar, imageOptions);
                }

                if (AppEventBus.getItemCache().isFavorite(video.getUri())) {
                    holder.likeIcon.setImageResource(R.drawable.main_like_icon_selected);
                }
            }

            // The favourite count is formatted through a string resource.
            holder.likeCount.setText(resources.getString(R.string.main_video_like_count, video.getFavoriteCount()));
        }
        return view;
    }



    private View bindAdView(int position, View view) {
        AdViewHolder holder;
        // A new ad cell is inflated unless the recycled view already carries an AdViewHolder.
        if (view == null || view.getTag() == null || !(view.getTag() instanceof AdViewHolder)) {
            view = inflater.inflate(R.layout.facebook_ad_unit, null);
            holder = new AdViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.nativeAdIcon);
            holder.title = (TextView) view.findViewById(R.id.nativeAdTitle);
            holder.image = (DynamicHeightImageView) view.findViewById(R.id.nativeAdImage);
            holder.callToAction = (TextView) view.findViewById(R.id.nativeAdCallToAction);
            view.setTag(holder);
        } else {
            holder = (AdViewHolder) view.getTag();

            // Detaches the ad last bound to this recycled cell and ignores any failure.
            try {
                holder.nativeAd.unregisterView();
            } catch (Exception e) {
            }
        }
        NativeAd nativeAd = AdCache.getInstance().getAd(position);
        holder.nativeAd = nativeAd;
        try {
            // Also detaches the new ad from any view it was last registered on, ignoring failures,
            // before it is registered on this cell.
            nativeAd.unregisterView();
        } catch (Exception e) {
        }
        holder.callToAction.setText(nativeAd.getAdCallToAction().toUpperCase());
        holder.title.setText(nativeAd.getAdTitle());

        // Clearing the icon stops the previous ad's icon from showing while the new one loads.
        holder.icon.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(nativeAd.getAdIcon().getUrl(), holder.icon, imageOptions);
        // The cover uses the position's background placeholder, but no height ratio is set here,
        // unlike bindImage.
        loadImage(position, holder.image, nativeAd.getAdCoverImage().getUrl());
        nativeAd.registerViewForInteraction(view);

        return view;
    }

    public void setClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    private class VideoViewHolder {
        DynamicHeightImageView image;
        TextView title;
        View border;
        CircleImageView avatar;
        TextView name;
        ImageView likeIcon;
        TextView likeCount;
    }

    private class AdViewHolder {
        ImageView icon;
        TextView title;
        DynamicHeightImageView image;
        TextView callToAction;
        NativeAd nativeAd;
    }
}
