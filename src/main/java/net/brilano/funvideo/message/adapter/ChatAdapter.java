/*
 * Binds a ChatConversation's messages to a ListView. Each row gets one of two layouts: a
 * right-side layout for pending messages and a left-side one for the rest. getView reuses rows
 * through ChatViewHolder, resets the avatar and reloads it through loadAvatar and loadAvatarSized,
 * then fills in the text, a relative time and a failure warning. setSource must run before the
 * list queries the adapter, because every count and lookup reads the source. The avatar and
 * warning views carry the row position as their tag, so the one listener passed to
 * setClickListener can tell which row was tapped.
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

import de.hdodenhof.circleimageview.CircleImageView;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.R;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.chat.ChatConversation;
import net.brilano.funvideo.chat.ConversationMessage;
import net.brilano.funvideo.chat.MessageState;
import net.brilano.funvideo.login.session.FacebookLogin;
import net.brilano.funvideo.login.session.GoogleLogin;
import net.brilano.funvideo.main.helpers.MainUtils;

public class ChatAdapter extends BaseAdapter
{
    /**
     * These are the view type ids. Index 0 (value 1) marks pending messages and index 1 (value 0)
     * marks all others. The array length is what getViewTypeCount returns, so every id must stay
     * between 0 and length-1.
     */
    private int[] viewTypes = {
            1,
            0
    };

    private LayoutInflater inflater;
    /**
     * Every row shares these options: memory and disk caching, EXIF orientation, RGB_565 bitmaps
     * (half the memory of ARGB_8888) and exact scaling. They set no loading or failure image, so
     * getView sets the default drawable itself.
     */
    protected DisplayImageOptions imageOptions;
    private ChatConversation source;
    private View.OnClickListener clickListener;

    public ChatAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    public void setSource(ChatConversation source)
    {
        this.source = source;
    }

    @Override
    public int getCount()
    {
        return source.getMessageCount();
    }

    @Override
    public Object getItem(int position)
    {
        return getChatItem(position);
    }

    public ConversationMessage getChatItem(int position)
    {
        return source.getMessage(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // A pending message returns viewTypes[0], which is 1; any other message returns 0. getView
        // compares against viewTypes[0] to choose the right-side layout.
        return source.getMessage(position).isPending() ? viewTypes[0] : viewTypes[1];
    }

    @Override
    public int getViewTypeCount()
    {
        return viewTypes.length;
    }

    @Override
    public View getView(int position, View v, ViewGroup vg)
    {
        ChatViewHolder holder;
        ConversationMessage item = getChatItem(position);

        // A null view means no recycled row of this type exists yet, so the layout is inflated and
        // its children are looked up once and cached in the tag. A recycled row always matches
        // this position's view type, so the cast holder fits the layout.
        if (v == null)
        {
            if (getItemViewType(position) == viewTypes[0])
            {
                v = inflater.inflate(R.layout.chat_list_item_right, vg, false);
            } else
            {
                v = inflater.inflate(R.layout.chat_list_item_left, vg, false);
            }

            holder = new ChatViewHolder();
            holder.avatar = (CircleImageView) v.findViewById(R.id.avatar);
            holder.content = (TextView) v.findViewById(R.id.content);
            holder.time = (TextView) v.findViewById(R.id.time);
            holder.warning = (ImageView) v.findViewById(R.id.warning);

            v.setTag(holder);
        } else
        {
            holder = (ChatViewHolder) v.getTag();
        }

        holder.avatar.setTag(position);
        holder.avatar.setOnClickListener(clickListener);
        // The reset is needed because a recycled row still shows the previous message's avatar.
        // loadAvatarSized leaves the view alone when it finds no URL.
        holder.avatar.setImageResource(R.drawable.main_default_avatar);
        // Pending messages are drawn as the signed-in user's own, so the session profile supplies
        // the uri and avatar. Every other message uses the conversation participant's.
        if (item.isPending())
        {
            loadAvatar(SessionManager.getInstance().getSession().getProfile().getUri(),
                    SessionManager.getInstance().getSession().getProfile().getAvatar(), holder.avatar, imageOptions);
        } else
        {
            loadAvatar(source.getParticipant().getUri(), source.getParticipant().getAvatar(), holder.avatar, imageOptions);
        }

        String message = item.getChatMessage().getContent().getText();
        holder.content.setText(message);

        String timeAgo = MainUtils.formatTimeAgo(FunVideoApplication.getInstance(), new org.joda.time.DateTime(item.getChatMessage().getCreatedAt()));
        holder.time.setText(timeAgo);

        // The warning carries the same position tag as the avatar, so a listener on either can
        // call getChatItem with the tag to find the message.
        holder.warning.setTag(position);
        holder.warning.setOnClickListener(clickListener);

        // INVISIBLE keeps the warning's space in the layout, so rows keep the same width whether
        // or not the message failed. Only the Failed state shows the warning.
        if (item.getState() == MessageState.Failed)
        {
            holder.warning.setVisibility(View.VISIBLE);
        } else
        {
            holder.warning.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    /**
     * The fixed size of 120 matters only when a Facebook profile picture is requested.
     */
    public static void loadAvatar(String uri, String avatar, ImageView view, DisplayImageOptions options)
    {
        loadAvatarSized(uri, avatar, view, options, 120);
    }

    /**
     * For the current user, a non-empty Google avatar URL wins over the passed avatar. Otherwise,
     * if Facebook is signed in, a size-by-size profile picture URL is used. Google is checked
     * first, so it takes priority when both report a login.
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
            // With no options given, the fallback shows the default avatar while loading and on
            // failure.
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

    class ChatViewHolder
    {
        CircleImageView avatar;
        TextView content;
        TextView time;
        ImageView warning;
    }

    public void setClickListener(View.OnClickListener l)
    {
        clickListener = l;
    }
}
