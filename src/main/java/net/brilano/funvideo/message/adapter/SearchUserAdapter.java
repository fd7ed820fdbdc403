/*
 * Lists the UserProfile2 results held by a UserProfileListLoader, one row per profile with its
 * avatar and name. setSource stores the loader and gives it this adapter, and it must run before
 * the list calls getCount. getView reuses rows through SearchUserViewHolder, resets each avatar to
 * the default, and loads a remote image only when the profile has an avatar. Loading goes through
 * loadAvatarSized, which substitutes the login provider's picture for the current user.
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
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.login.session.FacebookLogin;
import net.brilano.funvideo.login.session.GoogleLogin;
import net.brilano.funvideo.message.profiles.UserProfileListLoader;

public class SearchUserAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    protected DisplayImageOptions imageOptions;
    /**
     * Every count and item lookup reads this loader, so it must be set before the adapter is
     * attached.
     */
    private UserProfileListLoader source;

    public SearchUserAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    public void setSource(UserProfileListLoader source)
    {
        this.source = source;
        // The loader receives this adapter so it can refer back to the list it fills.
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
        return getUserProfile(position);
    }

    public UserProfile2 getUserProfile(int position)
    {
        return source.getItem(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position serves as the id, so ids are not stable when results change.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup vg)
    {
        SearchUserViewHolder holder;

        // A new row is inflated and its holder cached in the tag; a recycled row reuses that
        // holder.
        if (v == null)
        {
            v = inflater.inflate(R.layout.search_user_list_item, vg, false);
            holder = new SearchUserViewHolder();
            holder.avatar = (ImageView) v.findViewById(R.id.avatar);
            holder.name = (TextView) v.findViewById(R.id.name);

            v.setTag(holder);
        } else
        {
            holder = (SearchUserViewHolder) v.getTag();
        }

        UserProfile2 item = getUserProfile(position);

        // The default goes in first so a recycled row never shows the previous result's avatar,
        // even when this profile has none.
        holder.avatar.setImageResource(R.drawable.main_default_avatar);
        // Profiles without a stored avatar skip loading entirely, including the current user's,
        // whose provider picture would otherwise be used.
        if (!TextUtils.isEmpty(item.getAvatar()))
        {
            loadAvatar(item.getUri(), item.getAvatar(), holder.avatar, imageOptions);
        }
        holder.name.setText(item.getName());

        return v;
    }

    public static void loadAvatar(String uri, String avatar, ImageView view, DisplayImageOptions options)
    {
        loadAvatarSized(uri, avatar, view, options, 120);
    }

    /**
     * For the current user, a non-empty Google avatar URL replaces the argument. If Google is not
     * signed in but Facebook is, a size-by-size profile picture URL replaces it instead. Other
     * users' avatars pass through unchanged.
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

        if (!TextUtils.isEmpty(avatar))
        {
            // The fallback options show the default avatar while loading and on failure.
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

    /**
     * Its private fields are still readable by the enclosing adapter, because Java grants outer
     * classes access to inner-class private members.
     */
    class SearchUserViewHolder
    {
        private ImageView avatar;
        private TextView name;
    }
}
