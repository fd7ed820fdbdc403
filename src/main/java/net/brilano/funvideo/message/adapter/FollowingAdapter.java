/*
 * Shows a list of FollowingItem rows, each with the avatar and name of its getFollowing() user,
 * read from a FollowingSource. setSource both stores the source and registers this adapter with
 * it, and it must run before the list asks for counts or items. getView reuses rows through
 * FollowingViewHolder and passes avatars to loadAvatarSized. That method swaps in the login
 * provider's picture when the row is the current user's, then loads the image through the shared
 * ImageLoader.
 */
package net.brilano.funvideo.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Profile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.FollowingItem;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.login.session.FacebookLogin;
import net.brilano.funvideo.login.session.GoogleLogin;
import net.brilano.funvideo.relationship.source.FollowingSource;

public class FollowingAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    protected DisplayImageOptions imageOptions;
    /**
     * getCount, getFollowingItem and getView all read from this source, so it must be set before
     * the adapter is attached to a list.
     */
    private FollowingSource source;

    public FollowingAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    public void setSource(FollowingSource source)
    {
        this.source = source;
        // The source receives this adapter so it can refer back to the list it feeds.
        source.setAdapter(this);
    }

    @Override
    public int getCount()
    {
        return source.getItemCount();
    }

    @Override
    public Object getItem(int position)
    {
        return getFollowingItem(position);
    }

    public FollowingItem getFollowingItem(int position)
    {
        return source.getItem(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids change whenever earlier items are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup vg)
    {
        FollowingViewHolder holder;

        // Inflating and findViewById run only for new rows; recycled rows reuse the holder stored
        // in their tag.
        if (v == null)
        {
            v = inflater.inflate(R.layout.following_user_list_item, vg, false);
            holder = new FollowingViewHolder();
            holder.avatar = (ImageView) v.findViewById(R.id.avatar);
            holder.name = (TextView) v.findViewById(R.id.name);

            v.setTag(holder);
        } else
        {
            holder = (FollowingViewHolder) v.getTag();
        }

        FollowingItem item = getFollowingItem(position);

        // Recycled rows still show the previous user's image, and nothing loads when the avatar is
        // empty, so the default must be set first.
        holder.avatar.setImageResource(R.drawable.main_default_avatar);
        // The check uses the stored avatar, so the current user's row keeps the default when that
        // field is empty. loadAvatarSized could otherwise have supplied a Google or Facebook
        // picture.
        if (!TextUtils.isEmpty(item.getFollowing().getAvatar()))
        {
            loadAvatar(item.getFollowing().getUri(), item.getFollowing().getAvatar(), holder.avatar, imageOptions);
        }
        holder.name.setText(item.getFollowing().getName());

        return v;
    }

    public static void loadAvatar(String uri, String avatar, ImageView view, DisplayImageOptions options)
    {
        // The size of 120 is used only for the Facebook profile picture request.
        loadAvatarSized(uri, avatar, view, options, 120);
    }

    /**
     * When uri is the current user's, a non-empty Google avatar URL replaces the passed avatar.
     * Failing that, a Facebook login with a non-null profile gives a size-by-size picture URL.
     * Other users keep the passed avatar unchanged.
     */
    public static void loadAvatarSized(String uri, String avatar, ImageView view, DisplayImageOptions options, int size)
    {

        // The signed-in user's own avatar comes from the active login provider
        if (SessionManager.getInstance().isCurrentUser(uri))
        {
            if (GoogleLogin.isGoogleLoggedIn())
            {
                String googleAvatarUrl = SessionManager.getInstance().getGoogleAvatarUrl();
                if (!TextUtils.isEmpty(googleAvatarUrl))
                {
                    avatar = googleAvatarUrl;
                }
            } else if (FacebookLogin.isLoggedIn())
            {
                Profile profile = FacebookLogin.currentProfile();
                if (profile != null)
                {
                    avatar = profile.getProfilePictureUri(size, size).toString();
                }
            }
        }

        // An empty URL at this point means no image request is made, and the view keeps whatever
        // it already shows.
        if (!TextUtils.isEmpty(avatar))
        {
            // Callers that pass null get options that show the default avatar while loading and on
            // failure. The adapter's own imageOptions set no such placeholders.
            if (options == null)
            {
                options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                        .showImageOnFail(R.drawable.main_default_avatar)
                        .showImageOnLoading(R.drawable.main_default_avatar)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .build();
            }

            ImageLoader.getInstance().displayImage(avatar, view, options);
        }
    }

    class FollowingViewHolder
    {
        ImageView avatar;
        TextView name;
    }
}
