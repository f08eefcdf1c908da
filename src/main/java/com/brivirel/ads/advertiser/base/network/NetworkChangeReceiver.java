/*
 * Registers with the context for system connectivity broadcasts and calls its listener whenever
 * NetworkUtils.isConnected reports a connection.
 */
package com.brivirel.ads.advertiser.base.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private NetworkListener listener;

    public void register(Context context, NetworkListener listener) {
        this.listener = listener;

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The connectivity action is a sticky broadcast, so registering can deliver the current
        // state at once and call the listener right away when a connection already exists.
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        // Must follow register on the same context, because the platform throws
        // IllegalArgumentException for a receiver that is not registered.
        context.unregisterReceiver(this);
        listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Log.isLoggable("Advertiser", Log.INFO)) {
            Log.i("Advertiser", "Received notification about network status");
        }
        if (NetworkUtils.isConnected(context) && listener != null) {
            listener.onNetworkConnected();
        }
    }

    public interface NetworkListener {
        void onNetworkConnected();
    }
}
