package net.brilano.funvideo.message.beans;

import org.joda.time.DateTime;

import java.io.Serializable;

import net.brilano.funvideo.api.beans.v2.UserProfile2;

/**
 * A notification pushed to the user: who did it (actor), what was done (action) and when.
 */
public class Message implements Serializable, Comparable<Message>
{
    private String type;
    private UserProfile2 actor;
    private Action action;
    private DateTime dateTime;

    public String getType()
    {
        return type;
    }

    public UserProfile2 getActor()
    {
        return actor;
    }

    public Action getAction()
    {
        return action;
    }

    public DateTime getDateTime()
    {
        return dateTime;
    }

    /**
     * Newest first, so the list keeps the latest messages when it is capped.
     */
    @Override
    public int compareTo(Message other)
    {
        return other.dateTime.compareTo(dateTime);
    }
}
