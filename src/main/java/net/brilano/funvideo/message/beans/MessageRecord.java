/*
 * ORMLite row for the "message" table that stores a whole Message as its Gson JSON text.
 * createMessage parses that text back into a Message.
 */
package net.brilano.funvideo.message.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.brilano.funvideo.utils.GsonProvider;

@DatabaseTable(tableName = "message")
public class MessageRecord
{
    public static final String TABLE_APP_MESSAGE = "message";
    public static final String COL_JSON = "json";


    /**
     * The JSON text itself is the primary key, so two Messages that serialize to identical JSON
     * map to the same row.
     */
    @DatabaseField(columnName = COL_JSON, id = true)
    private String json;

    /**
     * ORMLite needs a no-argument constructor to build rows read from the database.
     */
    public MessageRecord()
    {
    }

    public MessageRecord(Message message)
    {
        json = GsonProvider.getGson().toJson(message);
    }

    /**
     * Returns null when no JSON is set or when Gson fails to parse it; a parse error is printed,
     * not thrown.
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
