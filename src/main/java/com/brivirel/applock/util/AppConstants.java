/*
 * Holds app-wide constants: a build flag, the store link chosen at class load, shared intent
 * filters for wifi, bluetooth, connectivity and sync-status changes, and timing intervals in
 * milliseconds.
 */
package com.brivirel.applock.util;

import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.brivirel.applock.device.StoreLink;

import java.util.concurrent.TimeUnit;

public class AppConstants {

    /**
     * Compares two fixed literals that differ, so this is false.
     */
    public static final boolean IS_DEV_BUILD = "googledev".equals("google");

    public static String storeName;
    public static StoreLink STORE;

    static {
        // The first matching prefix wins. With the literal shown, the google branch sets STORE to
        // GOOGLE, and the final else also defaults to GOOGLE.
        if("google".startsWith("amazon")) {
            STORE = StoreLink.AMAZON;
        }
        else if("google".startsWith("google")) {
            STORE = StoreLink.GOOGLE;
        }
        else if("google".startsWith("samsung")) {
            STORE = StoreLink.SAMSUNG;
        }
        else {
            STORE = StoreLink.GOOGLE;
        }
    }

    public static final IntentFilter WIFI_STATE_FILTER = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
    public static final IntentFilter BLUETOOTH_STATE_FILTER = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    public static final IntentFilter CONNECTIVITY_FILTER = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    public static final IntentFilter SYNC_STATUS_FILTER = new IntentFilter("com.android.sync.SYNC_CONN_STATUS_CHANGED");

    /**
     * All intervals are in milliseconds: 10 minutes is 600000 and 3 minutes is 180000.
     * POLL_INTERVAL stays 300 because its unit is already milliseconds.
     */
    public static final long RELOCK_INTERVAL = TimeUnit.MINUTES.toMillis(10);
    public static final long POLL_INTERVAL = TimeUnit.MILLISECONDS.toMillis(300);
    public static final long SESSION_TIMEOUT = TimeUnit.MINUTES.toMillis(10);
    public static final long SHORT_INTERVAL = TimeUnit.MINUTES.toMillis(3);
}
