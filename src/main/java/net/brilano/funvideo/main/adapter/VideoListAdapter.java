/*
 * Turns a VideoFeed into list rows of two kinds: banner rows for items whose type string marks a
 * promotion, and video rows with cover, author, hashtag-linked title and like and comment counts.
 * At most one row plays inline, through the single SafeVideoPlayer held here. Callers set
 * playingPosition and playingUrl, and the next getView for that row releases the previous player
 * and starts a new one on the row's surface. With a position but no URL yet, the row shows its
 * cover and a spinner. Clickable parts carry their row position as a tag for the shared
 * itemClickListener, and reset stops and drops the player.
 */
package net.brilano.funvideo.main.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.brilano.video.player.PlayerControl;
import com.brilano.video.player.PlayerError;

import de.hdodenhof.circleimageview.CircleImageView;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Popularize;
import net.brilano.funvideo.api.beans.v2.PopularizeVideo2;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.main.loaders.VideoFeed;
import net.brilano.funvideo.player.SafeVideoPlayer;
import net.brilano.funvideo.preview.ui.TagClickSpan;
import net.brilano.funvideo.blocking.AppEventBus;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.utils.HashtagUtils;

public class VideoListAdapter extends BaseAdapter {

    /**
     * The item count and the items themselves are read from this feed on every call.
     */
    private VideoFeed videoList;

    private LayoutInflater inflater;

    private DisplayImageOptions avatarOptions;
    private Resources resources;
    /**
     * Twelve option sets that differ only in the placeholder drawable used while loading, for
     * empty URLs and on failure.
     */
    private DisplayImageOptions[] backgroundOptions;

    /**
     * -1 means no row plays; any real position is 0 or more.
     */
    private int playingPosition = -1;
    /**
     * Empty means no stream yet; the playing row then shows its cover with the spinner instead of
     * a player.
     */
    private String playingUrl = "";
    private Context context;
    /**
     * The only live player; a new one is created only after releasePlayer has dropped this one.
     */
    private SafeVideoPlayer player;
    private View.OnClickListener itemClickListener;
    /**
     * Height handed to each new player, read from the video list dimension.
     */
    private int videoHeight;

    public VideoListAdapter(Context context, VideoFeed videoFeed) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.resources = this.context.getResources();
        this.videoList = videoFeed;
        this.videoList.setAdapter(this);

        avatarOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        int[] resources = new int[]{
                R.drawable.main_video_item_bg_color_one,
                R.drawable.main_video_item_bg_color_two,
                R.drawable.main_video_item_bg_color_three,
                R.drawable.main_video_item_bg_color_four,
                R.drawable.main_video_item_bg_color_five,
                R.drawable.main_video_item_bg_color_six,
                R.drawable.main_video_item_bg_color_seven,
                R.drawable.main_video_item_bg_color_eight,
                R.drawable.main_video_item_bg_color_nine,
                R.drawable.main_video_item_bg_color_ten,
                R.drawable.main_video_item_bg_color_eleven,
                R.drawable.main_video_item_bg_color_twelve
        };
        backgroundOptions = new DisplayImageOptions[resources.length];
        for (int i = 0; i < resources.length; i++) {
            backgroundOptions[i] = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(resources[i])
                    .showImageForEmptyUri(resources[i])
                    .showImageOnFail(resources[i])
                    .build();
        }

        videoHeight = this.resources.getDimensionPixelOffset(R.dimen.video_list_video_height);
    }

    @Override
    public int getCount() {
        return videoList.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return getVideo(position);
    }

    public Video2 getVideo(int position) {
        return videoList.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items shift.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 only for the promotion type string and 1 for everything else, matching the two
        // declared view types; isPopularize uses the same test.
        if (getVideo(position).getType().equals("vnd.fideo.popularize/main")) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Promotion rows take a separate path with their own layout and holder.
        if (getItemViewType(position) == 0) {
            return getPopularizeView(position, convertView, parent);
        }
        final VideoViewHolder vh;
        // A recycled view here already carries a VideoViewHolder, because a ListView reuses views
        // only within the same view type.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_list_item, parent, false);

            vh = new VideoViewHolder();
            vh.cover = (ImageView) convertView.findViewById(R.id.image);
            vh.container = (LinearLayout) convertView.findViewById(R.id.container);
            vh.video = (SurfaceView) convertView.findViewById(R.id.video);
            vh.progress = (ProgressWheel) convertView.findViewById(R.id.progress);
            vh.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            vh.name = (TextView) convertView.findViewById(R.id.name);
            vh.title = (TextView) convertView.findViewById(R.id.title);
            vh.likeIcon = (ImageView) convertView.findViewById(R.id.like_icon);
            vh.likeCount = (TextView) convertView.findViewById(R.id.like);
            vh.commentCount = (TextView) convertView.findViewById(R.id.comment);
            vh.moreButton = (ImageView) convertView.findViewById(R.id.more);
            vh.likeContainer = (LinearLayout) convertView.findViewById(R.id.like_container);
            vh.commentContainer = (LinearLayout) convertView.findViewById(R.id.comment_container);

            convertView.setTag(vh);
        } else {
            vh = (VideoViewHolder) convertView.getTag();
        }

        Video2 video = getVideo(position);

        loadImage(position, vh.cover, video.getPreview());

        // Three states: the playing row with a URL gets a fresh player, the playing row without
        // one shows cover and spinner while waiting, and every other row shows its cover only.
        if (playingPosition == position) {
            if (!TextUtils.isEmpty(playingUrl)) {
                // Each bind of the playing row replaces the player, so the earlier one, possibly
                // on another recycled row, is stopped first.
                releasePlayer();

                // Clear the surface before the new playback starts
                Canvas canvas = vh.video.getHolder().lockCanvas();
                if (canvas != null) {
                    canvas.drawARGB(0, 0, 0, 0);
                    vh.video.getHolder().unlockCanvasAndPost(canvas);
                }

                // Only onStarted and onCompleted react; the other callbacks do nothing.
                player = new SafeVideoPlayer(convertView, vh.video, playingUrl, 1, new PlayerControl() {

                    @Override
                    public void onStopped() {

                    }

                    @Override
                    public void onOpenFailed() {

                    }

                    // The cover and spinner stay up until the player calls onStarted.
                    @Override
                    public void onStarted(long durationMs) {
                        vh.cover.setVisibility(View.GONE);
                        vh.progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPaused(float ratio) {

                    }

                    @Override
                    public void onProgress(float ratio) {

                    }

                    @Override
                    public void onCompleted(PlayerError completedPlayer) {
                        // Restarts on completion, looping the video, as long as the player is
                        // still held and a URL is still set.
                        if (player != null && !TextUtils.isEmpty(playingUrl)) {
                            player.play(false);
                        }
                    }

                    @Override
                    public void onPlaybackError() {

                    }
                }, videoHeight);
                player.play(false);
                vh.container.setVisibility(View.VISIBLE);
                vh.video.setVisibility(View.VISIBLE);
            } else {
                vh.cover.setVisibility(View.VISIBLE);
                vh.progress.setVisibility(View.VISIBLE);
                vh.container.setVisibility(View.GONE);
                vh.video.setVisibility(View.GONE);
            }
        } else {
            vh.cover.setVisibility(View.VISIBLE);
            vh.progress.setVisibility(View.GONE);
            vh.container.setVisibility(View.GONE);
            vh.video.setVisibility(View.GONE);
        }

        // Recycled rows keep the previous item's avatar, name and like icon, so defaults are
        // restored before this item's values go in.
        vh.avatar.setImageResource(R.drawable.main_default_avatar);
        vh.name.setText("");
        vh.likeIcon.setImageResource(R.drawable.video_list_like_normal);

        UserProfile2 user = video.getProfile();
        // Without a profile the row keeps the default avatar, an empty name and the unliked icon,
        // even when the video is a favourite.
        if (user != null) {
            String avatarUri = user.getAvatar();
            // An empty avatar URI skips the load and leaves the default image.
            if (!TextUtils.isEmpty(avatarUri)) {
                SessionManager.loadAvatar(user.getUri(), avatarUri, vh.avatar, avatarOptions);
            }
            vh.name.setText(user.getName());

            if (AppEventBus.getItemCache().isFavorite(video.getUri())) {
                vh.likeIcon.setImageResource(R.drawable.video_list_like_selected);
            }
        }

        // Position tags let the shared listener find the row's item; the listener is read on every
        // bind, so it must be set before rows are shown.
        vh.moreButton.setTag(position);
        vh.moreButton.setOnClickListener(itemClickListener);

        String title = video.getTitle();
        // Empty or whitespace-only titles hide the title view.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(title.trim())) {
            SpannableStringBuilder sb = new SpannableStringBuilder(title);
            for (HashtagUtils.TagRange tagRange : HashtagUtils.parseHashtags(title)) {
                // Each span covers start through end inclusive, while the tag text skips the
                // character at start. For a range with start 3 and end 6 in "hi #fun", the tag is
                // "fun" and the span covers "#fun".
                String tag = title.substring(tagRange.start + 1, tagRange.end + 1);
                TagClickSpan ts = new TagClickSpan(context, tag);
                sb.setSpan(ts, tagRange.start, tagRange.end + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            vh.title.setText(sb);
            vh.title.setVisibility(View.VISIBLE);
        } else {
            vh.title.setText("");
            vh.title.setVisibility(View.GONE);
        }

        vh.likeCount.setText(String.valueOf(video.getFavoriteCount()));
        vh.commentCount.setText(String.valueOf(video.getCommentCount()));

        vh.likeContainer.setTag(position);
        vh.likeContainer.setOnClickListener(itemClickListener);
        vh.commentContainer.setTag(position);
        vh.commentContainer.setOnClickListener(itemClickListener);

        return convertView;
    }

    private View getPopularizeView(int position, View convertView, ViewGroup parent) {
        final PopularizeViewHolder vh;
        // Reinflates unless the recycled view already holds a PopularizeViewHolder, so a view with
        // the video layout is never reused here.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof PopularizeViewHolder)) {
            convertView = inflater.inflate(R.layout.video_list_popularize, parent, false);

            vh = new PopularizeViewHolder();
            vh.banner = (ImageView) convertView.findViewById(R.id.banner);

            convertView.setTag(vh);
        } else {
            vh = (PopularizeViewHolder) convertView.getTag();
        }
        // Promotion items must be PopularizeVideo2 instances or this cast throws; the banner image
        // comes from the promotion's layout.
        Popularize popularize = ((PopularizeVideo2) getVideo(position)).getPopularize();
        // Tagged with its position like the video-row buttons, so the shared listener also handles
        // banner clicks.
        vh.banner.setTag(position);
        vh.banner.setOnClickListener(itemClickListener);
        loadImage(position, vh.banner, popularize.getLayout().getImage());
        return convertView;
    }

    /**
     * Picks the placeholder by position modulo 12. For example, position 13 gets index 1. An empty
     * URL shows the placeholder.
     */
    private void loadImage(int position, ImageView image, String url) {
        int index = position % backgroundOptions.length;
        ImageLoader.getInstance().displayImage(url, image, backgroundOptions[index]);
    }

    public void setPlayingPosition(int position) {
        // Only stored; playback starts when the list next binds that row and playingUrl is not
        // empty.
        this.playingPosition = position;
    }

    public void reset() {
        // Clearing both position and URL makes the next bind of any row show the plain cover.
        playingPosition = -1;
        playingUrl = "";
        releasePlayer();
    }

    private void releasePlayer() {
        // Hides the player's view before stopping and releasing it, then drops the reference so a
        // late onCompleted no longer restarts it.
        if (player != null) {
            player.getView().setVisibility(View.GONE);
            player.stop();
            player.release();
            player = null;
        }
    }

    public void resumePlayer() {
        // Only a paused player is resumed; with no player nothing happens.
        if (player != null && player.isPaused()) {
            player.resume();
        }
    }

    public void setPlayingUrl(String url) {
        this.playingUrl = url;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public boolean isPopularize(int position) {
        // True for promotion banner rows, which never get a player because getView returns before
        // the playback branch.
        return getItemViewType(position) == 0;
    }

    /**
     * Caches the video row's child views on the row through setTag, so recycled rows skip
     * findViewById.
     */
    class VideoViewHolder {
        ImageView cover;
        LinearLayout container;
        SurfaceView video;
        ProgressWheel progress;
        CircleImageView avatar;
        TextView name;
        TextView title;
        ImageView likeIcon;
        TextView likeCount;
        TextView commentCount;
        ImageView moreButton;
        LinearLayout likeContainer;
        LinearLayout commentContainer;
    }

    /**
     * Holder for banner rows; its type is how getPopularizeView recognises a reusable view.
     */
    class PopularizeViewHolder {
        ImageView banner;
    }
}
