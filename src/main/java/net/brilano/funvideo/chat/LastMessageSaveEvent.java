/*
 * Bus event that is also a database task: when executed, it writes the conversation's current
 * saved last message as a record keyed by the other user's URI, replacing any earlier row.
 */
package net.brilano.funvideo.chat;

import net.brilano.funvideo.storage2.DatabaseManager;
import net.brilano.funvideo.storage2.DbTask;
import net.brilano.funvideo.events.DefaultEvent;

public class LastMessageSaveEvent extends DefaultEvent implements DbTask{
  private final ChatConversation chat;

  public LastMessageSaveEvent(ChatConversation chat){
    this.chat = chat;
  }

  @Override
  public boolean execute(DatabaseManager dbm) {
    dbm.getConversationDao().createOrUpdate(new ConversationBoxLastMessageRecord(chat));
    return true;
  }
}
