/*
 * Shows the conversations held by the ConversationManager singleton as list rows, with views
 * recycled through a holder stored in the row's tag. Each bind resets or sets every field, so a
 * reused row shows nothing from its earlier conversation: a pending-save tip, the participant's
 * avatar and name, and the latest message's relative time and text. The static loadAvatar is also
 * usable from other code. When the URI belongs to the signed-in user, it swaps the given image URL
 * for that user's Google avatar or Facebook profile picture before handing the URL to ImageLoader.
 */
package net.brilano.funvideo.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.facebook.Profile;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.chat.ChatConversation;
import net.brilano.funvideo.chat.ConversationManager;
import net.brilano.funvideo.chat.ConversationMessage;
import net.brilano.funvideo.login.session.FacebookLogin;
import net.brilano.funvideo.login.session.GoogleLogin;
import net.brilano.funvideo.main.helpers.MainUtils;

public class ConversationAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Options with no placeholder, so rows depend on the default avatar being set before each
     * load.
     */
    protected DisplayImageOptions imageOptions;



    public ConversationAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    @Override
    public int getCount() {
        // The count and every item come from the singleton each time, so the list reflects the
        // manager's current contents whenever it redraws.
        return ConversationManager.getInstance().getCount();
    }

    @Override
    public Object getItem(int position) {
        return getConversation(position);
    }


    public ChatConversation getConversation(int position) {
        return ConversationManager.getInstance().getConversation(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ConversationViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.main_conversation_list_item, container, false);
            holder = new ConversationViewHolder();
            holder.tip = view.findViewById(R.id.tip);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.content  = (TextView) view.findViewById(R.id.content);
            view.setTag(holder);
        } else {
            holder = (ConversationViewHolder) view.getTag();
        }

        ChatConversation conv = getConversation(position);
        // INVISIBLE rather than GONE keeps the tip's space, so the row layout does not shift
        // between conversations.
        if(conv.hasPendingSave()){
            holder.tip.setVisibility(View.VISIBLE);
        }else{
            holder.tip.setVisibility(View.INVISIBLE);
        }
        UserProfile2 profile = conv.getParticipant();

        // Resetting the avatar and name first means a row whose participant is null or has no
        // avatar never keeps a recycled user's picture or name.
        holder.avatar.setImageResource(R.drawable.main_default_avatar);
        holder.name.setText("");
        if (profile != null) {
            if (!TextUtils.isEmpty(profile.getAvatar())) {
                loadAvatar(profile.getUri(), profile.getAvatar(), holder.avatar, imageOptions);
            }
            holder.name.setText(profile.getName());
        }

        ConversationMessage lastMsg = conv.getLatestMessage();
        if(lastMsg != null){
            // The creation time is wrapped in a Joda DateTime and formatted relative to now by
            // MainUtils.
            String timeAgo = MainUtils.formatTimeAgo(FunVideoApplication.getInstance(),
                    new org.joda.time.DateTime(lastMsg.getChatMessage().getCreatedAt()));
            holder.time.setText(timeAgo);
            String content = lastMsg.getChatMessage().getContent().getText();
            holder.content.setText(content);
        }else{
            holder.time.setText("");
            holder.content.setText("");
        }
        return view;
    }


    /**
     * Uses a picture size of 120, which only matters for the Facebook picture URI.
     */
    public static void loadAvatar(String userUri, String imageUrl, ImageView avatar, DisplayImageOptions options) {
        loadAvatar(userUri, imageUrl, avatar, options, 120);
    }

    public static void loadAvatar(String userUri, String imageUrl, ImageView avatar, DisplayImageOptions options, int size) {
        // A Google login takes priority: if its avatar URL is empty, the given URL is kept and
        // Facebook is not tried.
        if (SessionManager.getInstance().isCurrentUser(userUri)) {
            if (GoogleLogin.isGoogleLoggedIn()) {
                String url = SessionManager.getInstance().getGoogleAvatarUrl();
                if (!TextUtils.isEmpty(url)) {
                    imageUrl = url;
                }
            }else if(FacebookLogin.isLoggedIn() ){
                Profile fbProfile = FacebookLogin.currentProfile();
                if (fbProfile != null) {
                    // Requests a square Facebook picture of size by size, for example 120 by 120
                    // from the short overload.
                    imageUrl = fbProfile.getProfilePictureUri(size, size).toString();
                }
            }
        }
        // An empty URL leaves the ImageView as it was, so callers that want a default image set it
        // before calling.
        if (!TextUtils.isEmpty(imageUrl)) {
            // With null options, the fallback shows the default avatar while loading and on
            // failure.
            if (options == null) {
                options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .showImageOnFail(R.drawable.main_default_avatar)
                        .showImageOnLoading(R.drawable.main_default_avatar)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .build();

            }
            ImageLoader.getInstance().displayImage(imageUrl, avatar, options);
        }
    }


    class ConversationViewHolder {
        View tip;
        ImageView avatar;
        TextView name;
        TextView time;
        TextView content;

    }

}
