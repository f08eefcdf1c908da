/*
 * Answers the device questions that campaign rules ask: whether a network is connected, whether a
 * package is installed, the language and the screen orientation. Nothing is cached, so every
 * answer reflects the system at the moment of the call.
 */
package com.brivirel.appmessages;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Live view of the device state the campaign rules depend on. Each call queries the system again.
 */
class SdkState {
    private final Context context;

    SdkState(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        // With no active network, getActiveNetworkInfo gives null, which counts as not connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isAppInstalled(String packageName) {
        try {
            // Flags 0 asks for no extra package details; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is the normal "not installed" answer, not an error.
            return false;
        }
    }

    /**
     * The device language, e.g. "en", as campaign messages name it in language_code.
     */
    public String getLanguage() {
        // Reads the process default locale, not the context's configuration.
        return Locale.getDefault().getLanguage();
    }

    /**
     * 1 for portrait, 2 for landscape (Configuration.ORIENTATION_*).
     */
    public int getOrientation() {
        return context.getResources().getConfiguration().orientation;
    }
}
