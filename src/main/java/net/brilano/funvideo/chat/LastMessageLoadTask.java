/*
 * Reads the saved last message for one other user from the local database on a worker thread and
 * hands it to the conversation on success. It always finishes with success: a missing row or any
 * exception yields null, which becomes the conversation's saved last message.
 */
package net.brilano.funvideo.chat;

import net.brilano.funvideo.api.beans.v2.ChatMessage;
import net.brilano.funvideo.storage2.DatabaseManager;

public class LastMessageLoadTask extends AsyncQueuedTask<String, ChatMessage> {
  private final ChatConversation conversation;
  private ChatMessage cachedMessage;
  private boolean cancelled;

  public LastMessageLoadTask(ChatConversation conversation) {
    this.conversation = conversation;
  }

  @Override
  protected boolean shouldKeep() {
    return true;
  }

  @Override
  protected ChatMessage runInBackground(String... params) {
    String otherUserUri = params[0];
    try {
      DatabaseManager manager = DatabaseManager.getInstance();

      ConversationBoxLastMessageRecord result =
        manager.getConversationDao().queryForId(otherUserUri);
      if (null == result) {
        return null;
      }
      return result.message();
    }catch(Exception e){
      return null;
    }
  }

  @Override
  protected void onResult(ChatMessage message) {
    // A result that arrives after cancellation is dropped without calling finish, because the
    // queue was already cleared.
    if (cancelled) {
      return;
    }
    cachedMessage = message;
    finish(true);
  }

  @Override
  protected void onSucceeded() {
    super.onSucceeded();
    conversation.onLastMessageLoaded(cachedMessage);
  }

  @Override
  public void onCancelled() {
    super.onCancelled();
    cancelled = true;
  }
}
