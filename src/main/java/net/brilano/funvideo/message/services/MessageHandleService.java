/*
 * IntentService that handles each delivered push intent on its worker thread by passing it to a
 * new PushIntentHandler.
 */
package net.brilano.funvideo.message.services;

import android.app.IntentService;
import android.content.Intent;

import net.brilano.funvideo.message.handler.PushIntentHandler;

/**
 * Specified to handle parse push messages
 */
public class MessageHandleService extends IntentService
{

    public MessageHandleService()
    {
        // Name given to the worker thread that processes queued intents one after another.
        super("MESSAGE_HANDLE_SERVICE");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A fresh handler is created for each intent, so no handler state carries over between
        // pushes.
        PushIntentHandler messageHandler = new PushIntentHandler();
        messageHandler.handleIntent(intent);
    }
}
