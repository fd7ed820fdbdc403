package net.brilano.funvideo.chat;

/**
 * Callbacks a ChatConversation makes directly: one for changes to its list, one for a single
 * message's state change.
 */
public interface ConversationListener {
  void onConversationUpdated(ChatConversation conversation);

  void onMessageUpdated(ChatConversation conversation, ConversationMessage message);
}
