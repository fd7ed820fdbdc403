/*
 * Bus event posted whenever the manager's conversation list, or its order, changes.
 */
package net.brilano.funvideo.chat;

import net.brilano.funvideo.events.DefaultEvent;

public class ChatListChangedEvent extends DefaultEvent{

  public ChatListChangedEvent(){
    super();
  }
}
