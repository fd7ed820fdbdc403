/*
 * Singleton that reloads all stored message records, turns them into messages, sorts them by their
 * natural order and returns at most the first 200.
 */
package net.brilano.funvideo.storage2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.brilano.funvideo.message.beans.Message;
import net.brilano.funvideo.message.beans.MessageRecord;

public class MessageList {
    private static MessageList instance = new MessageList();
    private List<Message> messages = new ArrayList<>();

    private MessageList() {
    }

    public static MessageList getInstance() {
        return instance;
    }

    public List<Message> getMessages() {
        // The same list object is reused, so a list returned earlier, or a sublist view of it,
        // changes on the next call.
        messages.clear();

        DatabaseManager dm = DatabaseManager.getInstance();
        List<MessageRecord> records = dm.getMessageDao().queryForAll();
        for (MessageRecord record : records) {
            Message m = record.createMessage();
            if (m != null) {
                messages.add(m);
            }
        }
        Collections.sort(messages);
        // With 250 convertible records, the result is a view of the first 200 after sorting.
        return messages.size() > 200 ? messages.subList(0, 200) : messages;
    }
}
