/*
 * Shows one chat conversation with a single participant and sends text messages into it. The
 * participant profile arrives in the launching Intent; initData then fetches or creates the shared
 * ChatConversation, binds it to a ChatAdapter, and registers a listener that refreshes the list on
 * updates. Four flags (resumed, keyboardOpen, autoScroll, loadingMore) decide when the list jumps
 * to the newest message, when the last message is persisted, and when older history is requested.
 * A load of older messages starts from the list scroll listener and ends in onEventMainThread,
 * which the activity receives through Bus after registering in onCreate. initViews must run before
 * initData because it creates the adapter and list that initData fills.
 */
package net.brilano.funvideo.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.base.BaseAppCompatActivity;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.chat.ChatConversation;
import net.brilano.funvideo.chat.ConversationListener;
import net.brilano.funvideo.chat.ConversationManager;
import net.brilano.funvideo.chat.ConversationMessage;
import net.brilano.funvideo.chat.MessagesReloadEvent;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.message.adapter.ChatAdapter;
import net.brilano.funvideo.relationship.UserProfileActivity;
import net.brilano.funvideo.utils.ui.Toaster;

public class ChatActivity extends BaseAppCompatActivity {

    private ResizeLayout rootLayout;
    private ListView messageList;
    private EditText messageInput;
    private RelativeLayout loadMoreLayout;
    private ImageView rotateIcon;
    private Animation rotateAnimation;

    /**
     * True only between onResume and onPause, so the last message is persisted only while the chat
     * is on screen.
     */
    private boolean resumed = false;
    private boolean keyboardOpen = false;
    /**
     * Kept true while the final row is visible, so new messages keep the list pinned to the
     * bottom; cleared once the user scrolls up.
     */
    private boolean autoScroll = true;
    private boolean loadingMore = false;
    /**
     * Position 0 of the list is the load-more header, so a value of 0 means the header is in view.
     */
    private int firstVisibleItem = -1;
    /**
     * Adapter size just before older messages are requested; used afterwards to work out how many
     * rows were added.
     */
    private int countBeforeLoad = 0;

    private ChatAdapter adapter;
    private ChatConversation session;
    private UserProfile2 profile;

    private View.OnClickListener actionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Views come from ChatAdapter, which stores the row position in each clicked view's
            // tag.
            switch (v.getId()) {
                case R.id.avatar: {
                    int position = (Integer) v.getTag();
                    ConversationMessage conversationMessage = adapter.getChatItem(position);
                    // A pending message is one sent from this device, so its avatar opens the
                    // signed-in user's profile rather than the participant's.
                    if (conversationMessage.isPending()) {
                        UserProfileActivity.startFromProfile(ChatActivity.this,
                                SessionManager.getInstance().getSession().getProfile());
                    } else {
                        UserProfileActivity.startFromProfile(ChatActivity.this, session.getParticipant());
                    }
                }
                    break;
                case R.id.warning:
                    int position = (Integer) v.getTag();
                    ConversationMessage message = adapter.getChatItem(position);
                    // Gives the failed message from the tapped warning icon back to the
                    // conversation's send queue.
                    session.enqueueMessage(message);
                    break;
                default:
                    break;
            }
        }
    };

    private ConversationListener sessionListener = new ConversationListener() {
        @Override
        public void onMessageUpdated(ChatConversation session, ConversationMessage message) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onConversationUpdated(ChatConversation chatSession) {
            adapter.notifyDataSetChanged();
            // With the header at position 0, adapter.getCount() is the list position of the newest
            // message, so selecting it shows the bottom row.
            if (autoScroll) {
                scrollToPosition(adapter.getCount());
            }

            if (resumed) {
                chatSession.persistLastMessage();
            }
        }
    };

    private ResizeLayout.OnKeyboardStateChangedListener keyboardListener = new ResizeLayout.OnKeyboardStateChangedListener() {
        @Override
        public void onKeyboardStateChanged(int state) {
            if (state == ResizeLayout.KEYBOARD_STATE_SHOWN) {
                // ResizeLayout reports SHOWN on every layout pass while the view is shrunk, so the
                // flag makes only the first report scroll the list.
                if (!keyboardOpen) {
                    keyboardOpen = true;
                    scrollToPosition(adapter.getCount());
                }
            } else {
                // The INIT state also lands here, so the keyboard is treated as closed at start.
                keyboardOpen = false;
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only starts a load once scrolling settles with the header visible and no load
            // already running, so one fling triggers at most one request.
            if (!loadingMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && firstVisibleItem == 0) {
                loadingMore = true;
                countBeforeLoad = adapter.getCount();
                loadMoreLayout.setVisibility(View.VISIBLE);
                rotateIcon.startAnimation(rotateAnimation);
                session.loadOlderMessages();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            ChatActivity.this.firstVisibleItem = firstVisibleItem;
            // Example: 10 messages plus the header, first visible 3, 8 rows visible: last visible
            // position 10 >= 10, so autoScroll stays on.
            if (adapter != null && (firstVisibleItem + visibleItemCount - 1) >= adapter.getCount()) {
                autoScroll = true;
            } else {
                autoScroll = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bus.registerListener(this);

        initViews();
        initData();
        MessageCenter.getInstance().onChatOpened();
    }

    private void initViews() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setContentView(R.layout.activity_chat);

        rootLayout = (ResizeLayout) findViewById(R.id.root);
        rootLayout.setOnKeyboardStateChangedListener(keyboardListener);

        messageList = (ListView) findViewById(R.id.message_list);
        messageList.setOnScrollListener(scrollListener);
        adapter = new ChatAdapter(this);
        adapter.setClickListener(actionListener);

        messageInput = (EditText) findViewById(R.id.message);

        // The header holds the spinner for loading older messages and stays hidden until a load
        // starts.
        View header = LayoutInflater.from(this).inflate(R.layout.chat_list_header, null);
        loadMoreLayout = (RelativeLayout) header.findViewById(R.id.load_more_layout);
        loadMoreLayout.setVisibility(View.GONE);
        rotateIcon = (ImageView) header.findViewById(R.id.rotate);
        // Spins two full turns every 1200 ms around its own centre and repeats until
        // clearAnimation is called.
        rotateAnimation = new RotateAnimation(0F, 720F, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        // Added before setAdapter in initData, which keeps the header at list position 0.
        messageList.addHeaderView(header);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Reads the key that start() writes, so this activity needs to be launched through
            // start().
            profile = (UserProfile2) intent.getSerializableExtra("DUCK_PROFILE");
        }

        if (profile == null) {
            throw new IllegalStateException();
        }

        // The conversation object is shared through ConversationManager, so this listener must be
        // removed in onDestroy.
        session = ConversationManager.getInstance().getOrCreateConversation(profile.getUri());
        session.setParticipant(profile);
        session.addListener(sessionListener);
        setTitle(session.getParticipant().getName());
        adapter.setSource(session);
        messageList.setAdapter(adapter);
        scrollToPosition(adapter.getCount());
    }

    private void scrollToPosition(int position) {
        // Setting the flag first keeps scrolling to the bottom on new messages until onScroll sees
        // that the final row has left view.
        autoScroll = true;
        messageList.setSelection(position);
    }

    public void doSendMessage(View v) {
        // Leading and trailing spaces are trimmed, so input made only of spaces counts as empty
        // and shows a toast instead of being sent.
        String text = String.valueOf(messageInput.getText()).trim();
        if (TextUtils.isEmpty(text)) {
            Toaster.show(R.string.chat_message_empty);
        } else {
            messageInput.setText("");
            session.sendText(text);
            scrollToPosition(adapter.getCount());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        ConversationManager.getInstance().onPause();
        // Paired with enterChat in onResume, so MessageCenter knows which participant's chat is in
        // front.
        MessageCenter.getInstance().leaveChat(profile.getUri());
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        ConversationManager.getInstance().onResume();
        MessageCenter.getInstance().enterChat(profile.getUri());
        // Persisting here as well covers messages that arrived while the activity was paused.
        session.persistLastMessage();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bus.unregisterListener(this);
        session.removeListener(sessionListener);
    }

    public void onEventMainThread(MessagesReloadEvent event) {
        // Example: 30 messages before the load and 50 after selects position 20, which is adapter
        // item 19 because of the header at 0.
        scrollToPosition(adapter.getCount() - countBeforeLoad);
        loadingMore = false;
        rotateIcon.clearAnimation();
        loadMoreLayout.setVisibility(View.INVISIBLE);
    }

    public static void start(Context context, UserProfile2 profile) {
        // Both arguments are required; a null one throws before any Intent is built.
        if (context == null || profile == null) {
            throw new IllegalStateException();
        }

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("DUCK_PROFILE", profile);
        context.startActivity(intent);
    }
}
