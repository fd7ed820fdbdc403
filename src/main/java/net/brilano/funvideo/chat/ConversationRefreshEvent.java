/*
 * Bus event for a conversation whose server data or saved last message changed; posted after the
 * conversation loads and after a new last message is saved.
 */
package net.brilano.funvideo.chat;

import net.brilano.funvideo.events.DefaultEvent;

public class ConversationRefreshEvent extends DefaultEvent{
  public final ChatConversation conversation;

  public ConversationRefreshEvent(ChatConversation conversation){
    this.conversation = conversation;
  }
}
