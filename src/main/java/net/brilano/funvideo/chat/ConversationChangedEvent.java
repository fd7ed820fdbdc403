/*
 * Bus event carrying the conversation whose message list changed; notifyChanged posts it after
 * calling the listeners.
 */
package net.brilano.funvideo.chat;

import net.brilano.funvideo.events.DefaultEvent;

public class ConversationChangedEvent extends DefaultEvent{
  public final ChatConversation conversation;

  public ConversationChangedEvent(ChatConversation conversation){
    this.conversation = conversation;
  }
}
