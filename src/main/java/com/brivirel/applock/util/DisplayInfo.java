/*
 * Reads once, in init, whether the device has Wi-Fi and Bluetooth, and keeps both answers in a
 * single static instance that getInstance returns. getInstance returns null until init has run,
 * and a later init replaces the instance with fresh readings.
 */
package com.brivirel.applock.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Device facts read once at start-up; init must run before getInstance.
 */
public class DisplayInfo {

    private static DisplayInfo instance;

    private final boolean wifi;
    private final boolean bluetooth;

    private DisplayInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        wifi = pm.hasSystemFeature(PackageManager.FEATURE_WIFI);
        bluetooth = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    public static void init(Context context) {
        instance = new DisplayInfo(context.getApplicationContext());
    }

    public static DisplayInfo getInstance() {
        return instance;
    }

    public boolean hasWifi() {
        return wifi;
    }

    public boolean hasBluetooth() {
        return bluetooth;
    }
}
