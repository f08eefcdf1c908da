/*
 * Turns the local connection-changed broadcast into calls on a ConnectionListener.
 * createConnectionIntent builds the matching intent, so sender and receiver share one action
 * string and one boolean extra.
 */
package com.brivirel.applock.lock.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionReceiver extends BroadcastReceiver {

    private final ConnectionListener listener;

    public ConnectionReceiver(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or listener makes the broadcast a no-op, and any other action is ignored.
        if (intent != null && listener != null) {
            final String action = intent.getAction();
            if ("com.brivirel.applock.ACTION_ACCESSIBILITY_CONNECTION_CHANGED".equals(action)) {
                // A missing extra reads as false, so it counts as a disconnect.
                if (intent.getBooleanExtra("extra_connected", false)) {
                    listener.onAccessibilityConnected();
                } else {
                    listener.onAccessibilityDisconnected();
                }
            }
        }
    }

    public static Intent createConnectionIntent(boolean connected) {
        Intent intent = new Intent("com.brivirel.applock.ACTION_ACCESSIBILITY_CONNECTION_CHANGED");
        intent.putExtra("extra_connected", connected);
        return intent;
    }
}
