/*
 * One static check of connectivity through the system ConnectivityManager.
 */
package com.brivirel.ads.advertiser.base.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when the active network is connected. Needs ACCESS_NETWORK_STATE.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so that case counts as
        // disconnected, as does a network that exists but is not yet connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
