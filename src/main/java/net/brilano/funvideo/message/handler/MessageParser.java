/*
 * Turns a JSON string into a Message with the shared Gson instance, returning null when parsing
 * throws, so callers must check for null.
 */
package net.brilano.funvideo.message.handler;

import net.brilano.funvideo.message.beans.Message;
import net.brilano.funvideo.utils.GsonProvider;

public class MessageParser
{
    public Message parseMessage(String data)
    {
        Message message = null;
        try
        {
            message = GsonProvider.getGson().fromJson(data, Message.class);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return message;
    }
}
