/*
 * Bus event posted after every older-messages load, whether it added messages, found none or
 * failed.
 */
package net.brilano.funvideo.chat;

import net.brilano.funvideo.events.DefaultEvent;

public class MessagesReloadEvent extends DefaultEvent{
  public final ChatConversation conversation;

  public MessagesReloadEvent(ChatConversation conversation){
    this.conversation = conversation;
  }
}
