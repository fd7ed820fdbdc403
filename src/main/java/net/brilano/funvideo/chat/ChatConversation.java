/*
 * Holds one chat with another user as two lists, loaded server messages followed by locally sent
 * messages, exposed to adapters as a single index range. Creation, loading and sending run as
 * tasks on a per-conversation TaskQueue, one at a time in enqueue order, and those tasks call back
 * into the protected on, append and prepend methods. Each list change notifies registered
 * listeners and posts a bus event, and every last-activity update posts LastActivityEvent so the
 * manager can reorder. A saved last message, read from the database at start, is compared with
 * newly loaded messages to decide when persistLastMessage records a new one.
 */
package net.brilano.funvideo.chat;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.brilano.funvideo.api.beans.v2.ChatMessage;
import net.brilano.funvideo.api.beans.v2.Conversation;
import net.brilano.funvideo.api.beans.v2.PostMessage;
import net.brilano.funvideo.api.beans.v2.TypedData2;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.blocking.SessionManager;

public class ChatConversation {
  private static ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

  private TaskQueue taskQueue;
  private String otherUserUri;
  private Conversation conversation;
  private long lastActivityTime;
  private UserProfile2 participant;
  private Set<ConversationListener> listeners = new HashSet<ConversationListener>();
  private List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
  /**
   * Holds the URIs of server messages already wrapped, so wrapNewMessages skips a message that
   * arrives in a second page or load.
   */
  private Set<String> knownUris = new HashSet<String>();
  private ChatMessage savedLastMessage;
  /**
   * Set when a loaded batch ends with a received message that differs from the saved last message;
   * only persistLastMessage clears it.
   */
  private boolean pendingSave;
  /**
   * Locally sent messages, indexed after the loaded ones; appendMessages drops any that have
   * reached Sent.
   */
  private List<ConversationMessage> pendingMessages = new ArrayList<ConversationMessage>();

  /**
   * Used when no server conversation is known yet. The queue runs creation, then the database
   * read, then the latest page, so LatestMessagesLoadTask reads the conversation only after
   * ConversationCreateTask has succeeded and set it.
   */
  ChatConversation(String otherUserUri) {
    this.otherUserUri = otherUserUri;
    this.taskQueue = new TaskQueue();
    loadConversationInfo();
    loadLastMessageFromDb();
    loadLatestMessages();
    setLastActivityTime(org.joda.time.DateTime.now().getMillis());
  }

  /**
   * Used when the server list already supplied the conversation, so no creation task is queued;
   * activity time comes from its updatedAt text.
   */
  ChatConversation(String otherUserUri, Conversation conversation) {
    this.otherUserUri = otherUserUri;
    this.conversation = conversation;
    this.taskQueue = new TaskQueue();
    loadLastMessageFromDb();
    loadLatestMessages();
    setLastActivityTime(org.joda.time.DateTime.parse(conversation.getUpdatedAt()).getMillis());
  }

  public void cancelTasks() {
    taskQueue.cancelAll();
  }

  /**
   * Stores the database result, possibly null; queue order runs this before the latest page
   * arrives, so isNewerThanLastMessage compares that page against it.
   */
  protected void onLastMessageLoaded(ChatMessage message) {
    setSavedLastMessage(message);
  }

  protected void onConversationLoaded(Conversation conversation) {
    setConversation(conversation);
    setLastActivityTime(org.joda.time.DateTime.parse(conversation.getUpdatedAt()).getMillis());

    new ConversationRefreshEvent(this).post();
  }

  /**
   * On success this queues a load of newer messages; the pending entry, now Sent, is removed later
   * by removeSentPending when appendMessages runs.
   */
  protected void onSendFinished(ConversationMessage message, boolean succeed) {
    message.setState(succeed ? MessageState.Sent : MessageState.Failed);
    for (ConversationListener l : listeners) {
      l.onMessageUpdated(this, message);
    }
    if (succeed) {
      loadNewerMessages();
    }
  }

  /**
   * Adds newer messages at the end after filtering out known URIs, and takes activity time from
   * the last message in the whole list.
   */
  protected void appendMessages(List<ChatMessage> more) {
    if (more.size() == 0) {
      return;
    }

    ArrayList<ConversationMessage> wrapped = wrapNewMessages(more);
    markSentOrReceived(wrapped);
    messages.addAll(wrapped);
    setLastActivityTime(org.joda.time.DateTime.parse(
      messages.get(messages.size() - 1).getChatMessage().getCreatedAt()).getMillis());

    boolean newer = isNewerThanLastMessage(wrapped);
    // pendingSave only goes from false to true here, so a later batch that is not newer does not
    // undo an earlier pending save.
    if (!pendingSave) {
      pendingSave = newer;
    }

    // Pending entries already marked Sent are dropped after the appended batch is in place.
    removeSentPending();
    notifyChanged();
  }

  protected void onMessagesLoaded(List<ChatMessage> more, boolean succeed) {
    // On failure more is null; the !succeed test comes first, so more.size() is never reached
    // then. MessagesReloadEvent is posted on every path.
    if (!succeed || more.size() == 0) {
      new MessagesReloadEvent(this).post();
      return;
    }

    ArrayList<ConversationMessage> wrapped = wrapNewMessages(more);
    if (wrapped.size() > 0) {
      markSentOrReceived(wrapped);
      messages.addAll(0, wrapped);
      notifyChanged();
    }

    new MessagesReloadEvent(this).post();
  }

  /**
   * Puts the latest page before anything already loaded; unlike appendMessages it leaves
   * pendingMessages untouched.
   */
  protected void prependMessages(List<ChatMessage> more) {
    if (more.size() == 0) {
      return;
    }

    ArrayList<ConversationMessage> wrapped = wrapNewMessages(more);
    markSentOrReceived(wrapped);
    messages.addAll(0, wrapped);
    setLastActivityTime(org.joda.time.DateTime.parse(
      messages.get(messages.size() - 1).getChatMessage().getCreatedAt()).getMillis());

    boolean newer = isNewerThanLastMessage(wrapped);
    if (!pendingSave) {
      pendingSave = newer;
    }

    notifyChanged();
  }

  /**
   * Builds two objects: a local ChatMessage, authored by the session profile and stamped with the
   * current time so it can be shown at once, and the PostMessage that carries the text to the
   * receiver.
   */
  public void sendText(String displayText) {
    PostMessage message = new PostMessage();
    message.setReceiverUri(otherUserUri);
    message.setText(displayText);

    ChatMessage chatMessage = new ChatMessage();
    chatMessage.setAuthor(TypedData2.cloneFrom(SessionManager.getInstance().getSession()
      .getProfile()));

    ChatMessage.Content content = new ChatMessage.Content();
    content.setText(displayText);
    chatMessage.setContent(content);

    chatMessage.setCreatedAt(org.joda.time.DateTime.now().toString());

    ConversationMessage messageBox = new ConversationMessage(chatMessage);
    messageBox.setPostMessage(message);
    enqueueMessage(messageBox);
  }

  /**
   * A message already pending, as on a resend, is not added twice, but it is still marked Waiting
   * and queued again.
   */
  public void enqueueMessage(ConversationMessage message) {
    if (!pendingMessages.contains(message)) {
      pendingMessages.add(message);
      notifyChanged();
    }

    // Sending counts as activity, which makes the manager re-sort its list.
    setLastActivityTime(org.joda.time.DateTime.now().getMillis());

    message.markWaiting();
    for (ConversationListener l : listeners) {
      l.onMessageUpdated(this, message);
    }

    // A new sync task is queued on every call, including resends of a message already pending.
    new ChatSyncTask(this, message).enqueue(getTaskQueue());
  }

  public void loadNewerMessages() {
    new ChatMessagesTask(this).enqueue(getTaskQueue());
  }

  public void loadOlderMessages() {
    new OlderMessagesLoadTask(this).enqueue(getTaskQueue());
  }

  public List<ConversationMessage> getMessages() {
    return messages;
  }

  public long getLastActivityTime() {
    return lastActivityTime;
  }

  public void setLastActivityTime(long lastActivityTime) {
    this.lastActivityTime = lastActivityTime;

    new LastActivityEvent(this).post();
  }

  /**
   * Found on first use by matching otherUserUri among the conversation's participants, then
   * cached; null while the conversation is unset or if no participant matches.
   */
  public UserProfile2 getParticipant() {
    Conversation conversation = getConversation();
    if (null == participant && null != conversation) {
      for (UserProfile2 p : conversation.getParticipants().getItems()) {
        if (TextUtils.equals(p.getUri(), otherUserUri)) {
          participant = p;
          break;
        }
      }
    }
    return participant;
  }

  public void setParticipant(UserProfile2 participant) {
    this.participant = participant;
  }

  public ConversationMessage getLatestMessage() {
    if (0 == messages.size() && 0 == pendingMessages.size()) {
      return null;
    }
    // Pending messages come last, so this is the newest pending message if any, else the last
    // loaded one.
    return getMessage(getMessageCount() - 1);
  }

  public int getMessageCount() {
    return messages.size() + pendingMessages.size();
  }

  public ConversationMessage getMessage(int pos) {
    // For example, with 5 loaded and 2 pending, pos 4 is messages.get(4) and pos 6 is
    // pendingMessages.get(1).
    return pos < messages.size() ? messages.get(pos) : pendingMessages.get(pos - messages.size());
  }

  public void persistLastMessage() {
    if (pendingSave) {
      // The flag is cleared before the checks, so an empty list or an unchanged last message still
      // uses up the pending save.
      pendingSave = false;

      ChatMessage lastMessage = getLastLoadedMessage();
      if (null == lastMessage) {
        return;
      }

      ChatMessage saved = getSavedLastMessage();
      // LastMessageSaveEvent reads savedLastMessage when it writes, so it must be updated before
      // the event is posted.
      if (null == saved || !saved.getUri().equals(lastMessage.getUri())) {
        setSavedLastMessage(lastMessage);
        new LastMessageSaveEvent(this).post();
        new ConversationRefreshEvent(this).post();
      }
    }
  }

  public boolean hasPendingSave() {
    return pendingSave;
  }

  public Conversation getConversation() {
    return conversation;
  }

  public void setConversation(Conversation conversation) {
    this.conversation = conversation;
  }

  protected ChatMessage getSavedLastMessage() {
    return savedLastMessage;
  }

  private boolean isNewerThanLastMessage(ArrayList<ConversationMessage> messages) {
    // With nothing saved, the batch is newer if any message in it is Received. Otherwise only its
    // last message counts: it must be Received and have a URI other than the saved one. Example:
    // saved X and batch [Received A, Sent B] gives false, because B is pending.
    ChatMessage saved = getSavedLastMessage();
    if (null == saved) {
      for (ConversationMessage m : messages) {
        if (m.isPending()) {
          continue;
        }
        return true;
      }
      return false;
    }

    if (messages.isEmpty()) {
      return false;
    }
    ConversationMessage lastMessage = messages.get(messages.size() - 1);
    return !lastMessage.isPending() && !lastMessage.getChatMessage().getUri().equals(saved.getUri());
  }

  /**
   * The URI is recorded as each message is wrapped, so a URI repeated within one batch keeps only
   * its first occurrence.
   */
  private ArrayList<ConversationMessage> wrapNewMessages(List<ChatMessage> messages) {
    ArrayList<ConversationMessage> wrapped = new ArrayList<ConversationMessage>();
    for (ChatMessage m : messages) {
      if (knownUris.contains(m.getUri())) {
        continue;
      }
      knownUris.add(m.getUri());
      wrapped.add(new ConversationMessage(m));
    }
    return wrapped;
  }

  private void removeSentPending() {
    for (Iterator<ConversationMessage> it = pendingMessages.iterator(); it.hasNext(); ) {
      ConversationMessage m = it.next();
      if (m.getState() == MessageState.Sent) {
        it.remove();
      }
    }
  }

  public void setSavedLastMessage(ChatMessage savedLastMessage) {
    this.savedLastMessage = savedLastMessage;
  }

  public String getOtherUserUri() {
    return otherUserUri;
  }

  /**
   * Ignores pending messages, so a just-sent message is never chosen as the last message to save.
   */
  public ChatMessage getLastLoadedMessage() {
    if (messages.size() == 0) {
      return null;
    }
    return messages.get(messages.size() - 1).getChatMessage();
  }

  private void loadConversationInfo() {
    new ConversationCreateTask(this).enqueue(getTaskQueue());
  }

  private void loadLastMessageFromDb() {
    new LastMessageLoadTask(this).enqueue(getTaskQueue(), getOtherUserUri());
  }

  private void loadLatestMessages() {
    new LatestMessagesLoadTask(this).enqueue(getTaskQueue());
  }

  /**
   * Messages whose author URI matches the session profile become Sent, and all others become
   * Received; an active session with a profile is required.
   */
  private static void markSentOrReceived(List<ConversationMessage> messages) {
    String profileUri = SessionManager.getInstance().getSession().getProfile().getUri();
    for (ConversationMessage m : messages) {
      if (!TextUtils.equals(m.getChatMessage().getAuthor().getUri(), profileUri)) {
        m.setState(MessageState.Received);
      } else {
        m.setState(MessageState.Sent);
      }
    }
  }
  
  /**
   * Direct listeners are called first, then the bus event is posted.
   */
  private void notifyChanged() {
    for (ConversationListener l : listeners) {
      l.onConversationUpdated(this);
    }
    new ConversationChangedEvent(this).post();
  }

  public void addListener(ConversationListener listener) {
    listeners.add(listener);
  }

  public void removeListener(ConversationListener listener) {
    listeners.remove(listener);
  }

  public TaskQueue getTaskQueue() {
    return taskQueue;
  }
}
