package net.brilano.funvideo.message;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.R;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.events.DefaultEvent;
import net.brilano.funvideo.main.activities.MainActivity;
import net.brilano.funvideo.message.beans.Message;
import net.brilano.funvideo.message.beans.MessageRecord;
import net.brilano.funvideo.service.VideoService;
import net.brilano.funvideo.storage2.DatabaseManager;
import net.brilano.funvideo.utils.NotificationHelper;
import net.brilano.funvideo.utils.ThreadHelper;

/**
 * Pushed messages. A MessageDispatcher posts each one on the bus; here notification messages
 * (comment, like, follow, reply) are stored and shown as one notification, and chat messages are
 * shown as a chat notification unless that chat is open; the message preferences turn each kind off.
 */
public class MessageCenter {
    public static final String TYPE_CHAT = "chat";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_LIKE = "like";
    public static final String TYPE_FOLLOW = "follow";
    public static final String TYPE_REPLY = "reply";
    public static final String ACTION_NEW_MESSAGE = "new_message";

    private static MessageCenter instance;

    private final int notificationId = NotificationHelper.nextId();
    private final int chatNotificationId = NotificationHelper.nextId();
    private final List<Message> pending = new ArrayList<>();
    private String currentChatUri;
    private int unreadCount;

    public static synchronized MessageCenter getInstance() {
        if (instance == null) {
            instance = new MessageCenter();
            Bus.registerListener(instance);
        }
        return instance;
    }

    /**
     * A chat message carries its encrypted chat text in its action.
     */
    public static boolean isChatMessage(Message message) {
        return message.getAction() != null && message.getAction().getMessage() != null;
    }

    public static String getAction(Message message) {
        return message.getAction() == null ? "" : message.getAction().getType();
    }

    /**
     * Every notification message shows the badge; a chat message only when its chat is not open.
     */
    public static boolean shouldShowBadge(Message message) {
        if (!TYPE_CHAT.equals(message.getType())) {
            return true;
        }
        return message.getActor() == null || !getInstance().isInChat(message.getActor().getUri());
    }

    public boolean isInChat(String profileUri) {
        return currentChatUri != null && TextUtils.equals(currentChatUri, profileUri);
    }

    public void enterChat(String profileUri) {
        currentChatUri = profileUri;
        dismissChatNotification();
    }

    public void leaveChat(String profileUri) {
        if (TextUtils.equals(currentChatUri, profileUri)) {
            currentChatUri = null;
        }
    }

    public void onChatOpened() {
        dismissChatNotification();
    }

    public void onNotificationOpened() {
        dismissNotification();
    }

    public void dismissNotification() {
        unreadCount = 0;
        NotificationHelper.cancel(notificationId);
    }

    public void dismissChatNotification() {
        NotificationHelper.cancel(chatNotificationId);
    }

    /**
     * The list is being read: the notification and the badge go.
     */
    public void reset() {
        dismissNotification();
        new MessagesReadEvent().post();
    }

    /**
     * Writes the messages that arrived and are not stored yet, so that MessageList reads them.
     */
    public void savePendingMessages() {
        List<Message> batch;
        synchronized (pending) {
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        for (Message message : batch) {
            DatabaseManager.getInstance().getMessageDao().createOrUpdate(new MessageRecord(message));
        }
    }

    public void onEventMainThread(MessageDispatcher event) {
        Message message = event.getMessage();
        if (TYPE_CHAT.equals(message.getType())) {
            if (message.getActor() != null && !isInChat(message.getActor().getUri()) && isEnabled(message)) {
                showChatNotification(message);
            }
            return;
        }
        synchronized (pending) {
            pending.add(message);
        }
        ThreadHelper.postToBackground(new Runnable() {
            @Override
            public void run() {
                savePendingMessages();
            }
        });
        unreadCount++;
        if (isEnabled(message)) {
            showNotification(message);
        }
    }

    /**
     * The message preferences: each kind of message can be kept from notifying.
     */
    private static boolean isEnabled(Message message) {
        PreferenceSet settings = new PreferenceSet(FunVideoApplication.getApp());
        switch (TYPE_CHAT.equals(message.getType()) ? TYPE_CHAT : getAction(message)) {
            case TYPE_CHAT:
                return settings.conversationEnabled().get();
            case TYPE_COMMENT:
                return settings.commentEnabled().get();
            case TYPE_LIKE:
                return settings.likeEnabled().get();
            case TYPE_FOLLOW:
                return settings.followedEnabled().get();
            case TYPE_REPLY:
                return settings.replyEnabled().get();
            default:
                return true;
        }
    }

    private void showNotification(Message message) {
        Context context = FunVideoApplication.getApp();
        Intent target = new Intent(context, MainActivity.class);
        target.setAction("action.show.message.notification.list");
        String name = message.getActor() == null ? "" : message.getActor().getName();
        String content = context.getString(R.string.main_notification) + " (" + unreadCount + ")";
        NotificationHelper.showWithIntent(name, content, notificationId,
                serviceIntent(context, "action.show.activity.from.notification", target, notificationId), -1);
    }

    private void showChatNotification(Message message) {
        Context context = FunVideoApplication.getApp();
        Intent target = new Intent(context, ChatActivity.class);
        target.putExtra("DUCK_PROFILE", message.getActor());
        NotificationHelper.showWithIntent(message.getActor().getName(), context.getString(R.string.main_message),
                chatNotificationId, serviceIntent(context, "ACTION_SHOW_CHAT_FROM_NOTIFICATION", target, chatNotificationId), -1);
    }

    /**
     * The notification goes through VideoService, which dismisses it and starts the target.
     */
    private PendingIntent serviceIntent(Context context, String action, Intent target, int id) {
        Intent intent = new Intent(context, VideoService.class);
        intent.setAction(action);
        intent.putExtra("intent", target);
        return PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Carries one pushed message; dispatch() posts it on the bus.
     */
    public static class MessageDispatcher extends DefaultEvent {
        private final Message message;

        public MessageDispatcher(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }

        public void dispatch() {
            post();
        }
    }

    /**
     * Posted when the messages have been read; the badge goes.
     */
    public static class MessagesReadEvent extends DefaultEvent {
    }
}
