/*
 * Shows the chat conversation list with a promotion banner in a list header and an empty view when
 * there are no conversations. The fragment is registered with the event Bus from view creation
 * until the view is destroyed, and main-thread events refresh the rows, recompute the empty state
 * or retry the banner. initViews runs from onActivityCreated and builds the adapter and views
 * those handlers use. Row taps open ChatActivity for the conversation's participant, and banner
 * taps run the popularize's action through MainUtils.
 */
package net.brilano.funvideo.main.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Popularize;
import net.brilano.funvideo.chat.ChatConversation;
import net.brilano.funvideo.chat.ChatListChangedEvent;
import net.brilano.funvideo.chat.ConversationChangedEvent;
import net.brilano.funvideo.chat.ConversationRefreshEvent;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.main.adapter.ConversationAdapter;
import net.brilano.funvideo.main.helpers.MainUtils;
import net.brilano.funvideo.message.ChatActivity;
import net.brilano.funvideo.store.PopularizeManager;

public class ConversationFragment extends Fragment {

    private ListView listView;
    private ConversationAdapter adapter;
    private LinearLayout emptyLayout;
    private ImageView emptyIcon;
    private TextView emptyTip;
    private ImageView bannerView;
    private Popularize popularize;
    /**
     * Reset in onDestroyView so a recreated view loads its banner again.
     */
    private boolean bannerLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bus.registerListener(this);
        View v = inflater.inflate(R.layout.main_conversation_fragment, container, false);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    private void initViews() {
        adapter = new ConversationAdapter(getActivity());

        listView = (ListView) getView().findViewById(R.id.conversation_list);
        listView.setOnItemClickListener(itemClickListener);
        // The header is added before setAdapter and shifts every row position by one, which the
        // item click listener undoes.
        final View header = LayoutInflater.from(getActivity()).inflate(
                R.layout.conversation_list_header, listView, false);
        bannerView = (ImageView) header.findViewById(R.id.banner);
        bannerView.setOnClickListener(bannerClickListener);
        listView.addHeaderView(header);
        listView.setAdapter(adapter);

        emptyLayout = (LinearLayout) getView().findViewById(R.id.empty_layout);
        emptyIcon = (ImageView) getView().findViewById(R.id.empty_icon);
        // Icon and text of the empty view are set once; only visibility changes afterwards.
        emptyIcon.setImageResource(R.drawable.notifications_empty);
        emptyTip = (TextView) getView().findViewById(R.id.empty_tip);
        emptyTip.setText(R.string.conversation_empty);
        updateEmptyState();

        loadBanner();
    }

    private void updateEmptyState() {
        // Hiding the list also hides its header, so the banner is not shown while there are no
        // conversations.
        if(adapter.getCount() <= 0) { // empty
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void loadBanner() {
        // bannerLoaded makes the banner load at most once per view. Until a message-type
        // popularize exists, each PopularizeEvents retries.
        if(!bannerLoaded) {
            // Only popularizes of the message type are considered, and the first in the returned
            // list is used.
            List<Popularize> popularizeList = PopularizeManager.getInstance().getPopularizesByType(
                    "vnd.fideo.popularize/message");
            if(popularizeList != null && popularizeList.size() > 0) {
                bannerLoaded = true;
                bannerView.setVisibility(View.VISIBLE);
                popularize = popularizeList.get(0);
                final String image = popularize.getLayout().getImage();
                // The image is cached in memory and on disk, decoded as RGB_565, follows EXIF
                // orientation and is scaled to the banner's target size.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(image, bannerView, new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).build());
            }

        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Example: tapping the first conversation arrives as position 1 and becomes 0; a tap
            // on the header arrives as 0, becomes -1 and is ignored.
            position--; // minus header count
            if(position >= 0 && position < adapter.getCount()) {
                final ChatConversation conversation = adapter.getConversation(position);

                // go to chat activity
                ChatActivity.start(getActivity(), conversation.getParticipant());
            }
        }
    };

    private View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.banner:
                    // popularize stays null until loadBanner finds one, so earlier taps do
                    // nothing.
                    if(popularize != null) {
                        MainUtils.handlePopularize(getActivity(), popularize);
                    }
                    break;
            }
        }
    };

    /**
     * Only this event recomputes the empty state; the other two just redraw the rows.
     */
    public void onEventMainThread(ConversationChangedEvent event) {
        updateEmptyState();
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(ConversationRefreshEvent event) {
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(ChatListChangedEvent event) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Once a banner is shown, bannerLoaded makes this a no-op.
     */
    public void onEventMainThread(PopularizeManager.PopularizeEvents event) {
        loadBanner();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Bus.unregisterListener(this);
        bannerLoaded = false;
    }
}
