/*
 * Shows the user's notification messages in a list and sends taps to a video preview or a user
 * profile. Once the views are bound, initView sets up the list and its MessageAdapter, then calls
 * loadNotifications. That method resets MessageCenter, has it save pending messages, and hands
 * MessageList's current messages to showMessages. showMessages moves the UI update onto the main
 * thread, where the adapter copies the messages and the empty view is toggled. The fragment is
 * registered on Bus only between onViewCreated and onDestroyView, and each NotificationEvent
 * received in that window reloads the list.
 */
package net.brilano.funvideo.main.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.events.DefaultEvent;
import net.brilano.funvideo.storage2.MessageList;
import net.brilano.funvideo.message.MessageCenter;
import net.brilano.funvideo.message.beans.Message;
import net.brilano.funvideo.preview.activities.VideoPreviewActivityNew;
import net.brilano.funvideo.preview.time.TimeAgoFormatter;
import net.brilano.funvideo.relationship.UserProfileActivity;
import net.brilano.funvideo.utils.ThreadHelper;

public class NotificationFragment extends Fragment {

    protected PullToRefreshListView listView;
    private NotificationFragment.MessageAdapter adapter;

    protected ProgressWheel progressWheel;
    protected View emptyView;

    protected void initView() {
        setupList();
    }


    /**
     * Shows the spinner first so it stays visible until showMessages hides it. The mode ends as
     * DISABLED, so the user cannot pull to start a refresh; reloads come from calls to
     * loadNotifications instead.
     */
    private void setupList() {
        progressWheel.setVisibility(View.VISIBLE);

        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        ListView lvVideos = listView.getRefreshableView();
        lvVideos.setSelector(android.R.color.transparent);

        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        com.handmark.pulltorefresh.library.ILoadingLayout
                loadingLayoutProxy = listView.getLoadingLayoutProxy();
        loadingLayoutProxy.setPullLabel(getString(R.string.main_video_pull_to_refresh_pull_label));
        loadingLayoutProxy.setReleaseLabel(getString(R.string.main_video_pull_to_refresh_release_label));
        loadingLayoutProxy.setRefreshingLabel(getString(R.string.main_video_pull_to_refresh_refreshing_label));
        // The last-updated label is fixed at the moment the list is set up, formatted
        // day/month/year with a 24-hour clock; nothing in this class changes it afterwards.
        loadingLayoutProxy.setLastUpdatedLabel(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).format(new Date()));

        // The application context is used for inflating rows, so the adapter's inflater holds no
        // reference to the activity.
        adapter = new NotificationFragment.MessageAdapter(getActivity().getApplicationContext());
        listView.setAdapter(adapter);
        // A pull from the start reloads everything; a pull from the end goes to onLoadMore, which
        // has an empty body.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNotifications();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                onLoadMore();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skip the pull-to-refresh list header rows.
                int index = position - ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
                // Worked example: with one header row, a tap at position 3 gives index 2, the
                // third message. A tap on the header gives -1 and is ignored, as is a tap past the
                // last message.
                if (index > -1 && index < adapter.getCount()) {
                    // Show details
                    Message message = adapter.getMessage(index);
                    // Comment, like and reply messages all open the related video, and follow
                    // opens the actor's profile; any other type does nothing.
                    String type = message.getAction().getType();
                    if (type.equals(MessageCenter.TYPE_COMMENT)) {
                        openVideo(message);
                    } else if (type.equals(MessageCenter.TYPE_LIKE)) {
                        openVideo(message);
                    } else if (type.equals(MessageCenter.TYPE_FOLLOW)) {
                        UserProfileActivity.startFromProfile(getActivity(), message.getActor());
                    } else if (type.equals(MessageCenter.TYPE_REPLY)) {
                        openVideo(message);
                    }
                }
            }
        });

        loadNotifications();
    }

    /**
     * The intent carries a custom action and the video's URI in the "VIDEO" extra. It is built
     * against the application object, and startActivity on the fragment launches it through the
     * hosting activity.
     */
    private void openVideo(Message message) {
        Intent intent = new Intent(FunVideoApplication.getApp(), VideoPreviewActivityNew.class);
        intent.setAction("fideo.action.view.video.uri");
        intent.putExtra("VIDEO", message.getAction().getVideo().getUri());
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here and unregistering in onDestroyView limits event delivery to the time
        // the list, adapter and spinner exist, which the reload in onEventMainThread needs.
        Bus.registerListener(this);// register bus when view created
    }

    @Override
    public void onDestroyView() {
        Bus.unregisterListener(this);
        super.onDestroyView();
    }

    /**
     * Clears the message center and has it save its pending messages. It then shows whatever
     * MessageList holds once savePendingMessages() returns.
     */
    public void loadNotifications() {
        MessageCenter.getInstance().reset();
        MessageCenter.getInstance().savePendingMessages();
        // The spinner reappears on every reload; the runnable posted by showMessages hides it
        // again.
        progressWheel.setVisibility(View.VISIBLE);
        showMessages(MessageList.getInstance().getMessages());
    }


    public void onLoadMore() {}

    /**
     * Can be called from any thread because the UI work is posted to the main thread. The adapter
     * copies the list only when the runnable runs, so any change the caller makes to it before
     * then is what gets shown.
     */
    public void showMessages(final List<Message> messages) {
        ThreadHelper.postToMain(new Runnable() {

            @Override
            public void run() {
                progressWheel.setVisibility(View.INVISIBLE);
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                adapter.setMessages(messages);
                adapter.notifyDataSetChanged();
                // An empty list shows emptyView. INVISIBLE rather than GONE keeps the empty view's
                // space in the layout when there are messages.
                if (messages.size() < 1) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    /**
     * Adapter over its own copy of the messages. Positions are indices into that copy, and
     * getItem, getMessage and getItemId use them directly.
     */
    private class MessageAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private List<Message> messages;

        /**
         * Avatars are cached in memory and on disk, rotated per EXIF data, and decoded as RGB_565,
         * which uses 2 bytes per pixel instead of 4 for ARGB_8888.
         */
        private final DisplayImageOptions imageOptions;

        @Override
        public Object getItem(int i) {
            return getMessage(i);
        }

        public MessageAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            messages = new ArrayList<Message>();

            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
        }

        /**
         * Copies rather than keeps the caller's list, so later changes to that list do not reach
         * the adapter until the next setMessages call.
         */
        public void setMessages(List<Message> messages) {
            this.messages.clear();
            this.messages.addAll(messages);
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        public Message getMessage(int i) {
            return messages.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {


            // Rows are recycled. A new view is inflated once and its child views are looked up
            // into a ViewHolder stored as the view's tag; a reused view gets its holder back from
            // that tag.
            ViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.notifications_list_item, viewGroup, false);
                holder = new ViewHolder();
                view.setTag(holder);
                holder.avatar = (ImageView) view.findViewById(R.id.avatar);
                holder.content = (TextView) view.findViewById(R.id.content);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.divider=view.findViewById(R.id.divider);
                holder.name = (TextView) view.findViewById(R.id.name);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Bind data here
            Message message = getMessage(i);

            // The row position is stored on the avatar so avatarClickListener can find the
            // message. It is set on every bind because a recycled view may have shown a different
            // row.
            holder.avatar.setTag(i);
            holder.avatar.setOnClickListener(avatarClickListener);
            // Load avatar into image view
            ImageLoader.getInstance().displayImage(
                    message.getActor().getAvatar(),
                    holder.avatar,
                    imageOptions);

            // Message:
            String text = "";
            // A null comment text or video title becomes an empty string before being put into the
            // format string. A type matched by none of the branches leaves the text empty.
            String type = message.getAction().getType();
            if (type.equals(MessageCenter.TYPE_COMMENT)) {
                String content = message.getAction().getComment().getContent();
                if (content == null) {
                    content = "";
                }
                String videoTitle = message.getAction().getVideo().getTitle();
                if (videoTitle == null) {
                    videoTitle = "";
                }
                text = getString(R.string.message_comment, videoTitle, content);
            } else if (type.equals(MessageCenter.TYPE_LIKE)) {
                String videoTitle = message.getAction().getVideo().getTitle();
                if (videoTitle == null) {
                    videoTitle = "";
                }
                text = getString(R.string.message_like, videoTitle);
            } else if (type.equals(MessageCenter.TYPE_FOLLOW)) {
                text = getString(R.string.message_followed);
            } else if (type.equals(MessageCenter.TYPE_REPLY)) {
                String content = message.getAction().getComment().getContent();
                if (content == null) {
                    content = "";
                }
                String videoTitle = message.getAction().getVideo().getTitle();
                if (videoTitle == null) {
                    videoTitle = "";
                }
                text = getString(R.string.message_reply, videoTitle, content);
            }

            holder.content.setText(text);

            // Username:
            String name = message.getActor().getName();
            holder.name.setText(name);

            // Time ago:
            holder.time.setText(TimeAgoFormatter.formatTimeSince(getActivity(), message.getDateTime()));

            return view;
        }

        public class ViewHolder {
            public ImageView avatar;
            public TextView content;
            public TextView time;
            public TextView name;
            public View divider;
        }
    }

    public static class NotificationEvent extends DefaultEvent {

    }


    /**
     * Reloads the whole list each time a NotificationEvent reaches this fragment while it is
     * registered on Bus.
     */
    public void onEventMainThread(NotificationEvent event) {
        loadNotifications();
    }

    /**
     * Reads the position tag set in getView; a message whose actor is null is ignored.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null) {
                int position = (Integer) tag;
                Message message = adapter.getMessage(position);
                UserProfile2 profile = message.getActor();
                if (profile != null) {
                    UserProfileActivity.startFromProfile(getActivity(), profile);
                }
            }
        }
    };
}
