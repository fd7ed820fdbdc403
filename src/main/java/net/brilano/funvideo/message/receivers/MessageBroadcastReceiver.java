/*
 * Listens for Parse push broadcasts. While a user is logged in, it forwards the push's JSON data
 * to MessageHandleService for background handling.
 */
package net.brilano.funvideo.message.receivers;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

import net.brilano.funvideo.login.session.LoginHelper;
import net.brilano.funvideo.message.services.MessageHandleService;

public class MessageBroadcastReceiver extends ParsePushBroadcastReceiver
{
    @Override
    protected void onPushReceive(final Context context, Intent intent)
    {
        // Pushes that arrive with no intent or while logged out are dropped, not queued.
        if (intent == null || !LoginHelper.isLoggedIn())
        {
            return;
        }
        // The data is passed on under the same "com.parse.Data" key, and only when it is present.
        String dataString = intent.getStringExtra("com.parse.Data");
        if (dataString != null)
        {
            Intent messageIntent = new Intent(context, MessageHandleService.class);
            messageIntent.putExtra("com.parse.Data", dataString);
            context.startService(messageIntent);
        }
    }
}
