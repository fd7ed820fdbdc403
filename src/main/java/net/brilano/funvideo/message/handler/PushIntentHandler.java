/*
 * Takes a push Intent, reads its "com.parse.Data" JSON extra, parses it with MessageParser and
 * passes the Message to a new MessageDispatcher. A null intent, a missing extra or an unparsable
 * payload is dropped silently.
 */
package net.brilano.funvideo.message.handler;

import android.content.Intent;

import net.brilano.funvideo.message.MessageCenter.MessageDispatcher;
import net.brilano.funvideo.message.beans.Message;

public class PushIntentHandler
{
    public void handleIntent(Intent intent)
    {
        if (intent != null)
        {
            String messageData = intent.getStringExtra("com.parse.Data");
            if (messageData != null)
            {
                Message message = new MessageParser().parseMessage(messageData);
                if (message != null)
                {
                    // Each message gets its own dispatcher, which is built around that message and
                    // dispatched at once.
                    MessageDispatcher dispatcher = new MessageDispatcher(message);
                    dispatcher.dispatch();
                }
            }
        }
    }
}
