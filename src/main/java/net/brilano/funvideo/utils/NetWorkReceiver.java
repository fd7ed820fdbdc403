/*
 * Turns each connectivity broadcast into a NetworkChangeEvent posted through DefaultEvent,
 * carrying whether the active network is connected and its type.
 */
package net.brilano.funvideo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.brilano.funvideo.events.DefaultEvent;

public class NetWorkReceiver extends BroadcastReceiver {

    public static class NetworkChangeEvent extends DefaultEvent {
        public final boolean connected;
        public final int networkType;

        public NetworkChangeEvent(boolean connected, int networkType) {
            this.connected = connected;
            this.networkType = networkType;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        // Stays -1, with connected false, when there is no connectivity service, no active
        // network, or a network that is not fully connected.
        int networkType = -1;
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            // Both isConnected() and a CONNECTED state are required before the network's type is
            // read.
            if (info != null && info.isConnected() &&
                    info.getState() == NetworkInfo.State.CONNECTED) {
                connected = true;
                networkType = info.getType();
            }
        }

        new NetworkChangeEvent(connected, networkType).post();
    }
}
