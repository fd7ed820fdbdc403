package net.brilano.funvideo.message.beans;

import com.j256.ormlite.c.e;
import com.j256.ormlite.h.a_2;

import net.brilano.funvideo.utils.GsonProvider;

/**
 * Stores a whole Message as one string in json.
 */
@a_2(a = "message")
public class MessageRecord
{
    public static final String TABLE_APP_MESSAGE = "message";
    public static final String COL_JSON = "json";


    @e(a = COL_JSON, f = true)
    private String json;

    public MessageRecord()
    {
    }

    public MessageRecord(Message message)
    {
        json = GsonProvider.getGson().toJson(message);
    }

    /**
     * Returns null if json is null or if rebuilding the Message throws; the error is only printed.
     */
    public Message createMessage()
    {
        if (json == null)
        {
            return null;
        }
        try
        {
            return GsonProvider.getGson().fromJson(json, Message.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
