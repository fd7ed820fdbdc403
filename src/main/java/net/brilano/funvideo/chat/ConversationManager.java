/*
 * Keeps the list of chat conversations, indexed by other-user URI, and fills it from the server
 * and from incoming push messages. Bus events for session results, startup finish, logout, new
 * chat messages and conversation activity drive it, and onResume and onPause track visibility.
 * loadConversations fetches the list once per login: pendingRequest blocks overlapping requests,
 * and loaded blocks reloading until reset clears it on logout. Changes post ChatListChangedEvent,
 * and each LastActivityEvent re-sorts the list so the most recently active conversation comes
 * first.
 */
package net.brilano.funvideo.chat;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.StartupChecker;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.DelayedRequest;
import net.brilano.funvideo.api.beans.v2.Conversation;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.api.response.PageListResponseBase2;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.message.MessageCenter;
import net.brilano.funvideo.message.beans.Message;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.session.event.LogoutEvent;
import net.brilano.funvideo.session.event.SessionResultEvent;

public class ConversationManager {
  public static ConversationManager getInstance() {
    return AppConversationManager.instanceFor(FunVideoApplication.getApp());
  }

  /**
   * byUri and conversations hold the same objects; byUri keeps it to one ChatConversation per
   * other user.
   */
  private HashMap<String, ChatConversation> byUri = new HashMap<String, ChatConversation>();
  private List<ChatConversation> conversations = new ArrayList<ChatConversation>();
  private DelayedRequest pendingRequest;
  private boolean visible;
  private boolean loaded;

  public ChatConversation getOrCreateConversation(String otherUserUri) {
    ChatConversation conversation = byUri.get(otherUserUri);
    if (null == conversation) {
      conversation = new ChatConversation(otherUserUri);
      byUri.put(otherUserUri, conversation);
      // A conversation opened here is inserted at the front rather than the end.
      conversations.add(0, conversation);
      new ChatListChangedEvent().post();
    }
    return conversation;
  }

  protected void register() {
    Bus.registerListener(this);
  }

  public int getCount() {
    return conversations.size();
  }

  public ChatConversation getConversation(int pos) {
    return conversations.get(pos);
  }

  /**
   * Cancels every conversation's queued tasks and any list request in flight, and clears loaded so
   * the next trigger fetches the list again.
   */
  private void reset() {
    for(ChatConversation conversation : conversations){
      conversation.cancelTasks();
    }
    byUri.clear();
    conversations.clear();
    loaded = false;
    if (null != pendingRequest) {
      pendingRequest.cancel();
      pendingRequest = null;
    }
  }

  public void onEventMainThread(SessionResultEvent event) {
    loadConversations();
  }

  public void onEventMainThread(LogoutEvent event) {
    reset();
    new ChatListChangedEvent().post();
  }

  public void onEventMainThread(MessageCenter.MessageDispatcher event) {
    Message message = event.getMessage();
    // Only chat-type pushes with the new-message action pass. The sender's conversation is then
    // opened or created and asked for newer messages, and the list load is a no-op once loaded is
    // set.
    if (!MessageCenter.isChatMessage(message) || !message.getType().equals(MessageCenter.TYPE_CHAT)
      || !MessageCenter.getAction(message).equals(MessageCenter.ACTION_NEW_MESSAGE)) {
      return;
    }
    ChatConversation conversation = getOrCreateConversation(message.getActor().getUri());
    conversation.loadNewerMessages();

    loadConversations();
  }

  public void onEventMainThread(StartupChecker.FinishEvent event) {
    loadConversations();
  }

  public void onResume() {
    visible = true;
    loadConversations();
  }

  public void onPause() {
    visible = false;
  }

  public void loadConversations() {
    if (null != pendingRequest || loaded) {
      return;
    }

    SessionManager sessionManager = SessionManager.getInstance();
    // Requires a session whose profile has a conversations link; otherwise nothing is requested
    // and a later trigger tries again.
    if (null == sessionManager.getSession() || null == sessionManager.getSession().getProfile()
      || null == sessionManager.getSession().getProfile().getConversations()) {
      return;
    }
    pendingRequest = ApiRequests.getConversations(
      sessionManager.getSession().getProfile().getConversations().getUri(), new ApiRequest.CompletionListener() {
        @Override
        public void onComplete(ApiRequest request, ApiResponse response) {
          pendingRequest = null;
          if (!response.isValid()) {
            // A network failure is retried only while visible. Other failures wait for the
            // next trigger.
            if (response.isNetworkError() && visible) {
              loadConversations();
            }
            return;
          }
          loaded = true;

          PageListResponseBase2 page = (PageListResponseBase2) response.getBody();
          List<Conversation> items = page.getItems();
          String profileUri = SessionManager.getInstance().getSession().getProfile().getUri();
          for (Conversation i : items) {
            // Conversations with no messages are skipped.
            if (i.getMessages().getTotalCount() == 0) {
              continue;
            }
            // The first participant other than the session user names the conversation. A
            // conversation already present keeps its existing object; a new one is added at the
            // end.
            for (UserProfile2 p : i.getParticipants().getItems()) {
              if (TextUtils.equals(p.getUri(), profileUri)) {
                // this is myself
                continue;
              }
              String otherUserUri = p.getUri();
              ChatConversation exist = byUri.get(otherUserUri);
              if (null == exist) {
                exist = new ChatConversation(otherUserUri, i);
                byUri.put(otherUserUri, exist);
                conversations.add(exist);
              }
              break;
            }
          }

          new ChatListChangedEvent().post();
        }
      });
    pendingRequest.execute();
  }

  /**
   * Sorted by descending last-activity time; for example, times 100, 300, 200 become 300, 200,
   * 100. Every event re-sorts the whole list, and comparing with < and == avoids the overflow that
   * subtracting two longs into an int could cause.
   */
  public void onEventMainThread(LastActivityEvent event){
    Collections.sort(conversations, new Comparator<ChatConversation>(){
      @Override
      public int compare(ChatConversation lhs, ChatConversation rhs){
        // most recently active first
        long lhsTime = lhs.getLastActivityTime();
        long rhsTime = rhs.getLastActivityTime();
        return rhsTime < lhsTime ? -1 : (rhsTime == lhsTime ? 0 : 1);
      }
    });

    new ChatListChangedEvent().post();
  }
}
