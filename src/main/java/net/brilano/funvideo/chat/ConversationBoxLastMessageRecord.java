/*
 * ORMLite table row that stores, for each other-user URI, the last saved chat message as JSON
 * through the shared Gson instance. LastMessageSaveEvent writes rows built from a conversation,
 * and LastMessageLoadTask reads them by id and parses them with message().
 */
package net.brilano.funvideo.chat;

import net.brilano.funvideo.api.beans.v2.ChatMessage;
import net.brilano.funvideo.utils.GsonProvider;

/**
 * 简易聊天框保存数据表
 */

@com.j256.ormlite.table.DatabaseTable(tableName="chatLastMessage")
public class ConversationBoxLastMessageRecord {
  public static final String TABLE_APP_MESSAGE = "chatLastMessage";

  public static final String COL_DUCK = "duck";
  public static final String COL_LAST_READ_MESSAGE = "lastMessage";

  /**
   * The other user's URI is the primary key, so createOrUpdate keeps one row per chat partner.
   */
  @com.j256.ormlite.field.DatabaseField(columnName = COL_DUCK, id = true)
  private String duck;

  @com.j256.ormlite.field.DatabaseField(columnName = COL_LAST_READ_MESSAGE)
  private String lastMessage;

  public ConversationBoxLastMessageRecord() {
  }

  public ConversationBoxLastMessageRecord(ChatConversation chat) {
    this.duck = chat.getOtherUserUri();
    this.lastMessage = GsonProvider.getGson().toJson(chat.getSavedLastMessage());
  }

  public String getLastMessage() {
    return lastMessage;
  }

  public ChatMessage message() {
    return GsonProvider.getGson().fromJson(lastMessage, ChatMessage.class);
  }
}
