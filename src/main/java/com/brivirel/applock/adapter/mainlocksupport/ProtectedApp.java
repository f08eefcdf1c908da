/*
 * Fixed set of apps that MainLockItemFactory moves out of the app list into the protected block.
 * It matches each launchable by exact package name and uses descResId as the row subtitle.
 */
package com.brivirel.applock.adapter.mainlocksupport;

import com.brivirel.applock.R;

public enum ProtectedApp {

    GOOGLE_PLAY_STORE("com.android.vending", R.string.google_play_lock_title, R.string.google_play_lock_desc),
    SETTINGS("com.android.settings", R.string.settings_lock_title, R.string.settings_lock_desc);

    private String packageName;
    private int titleResId;
    private int descResId;

    ProtectedApp(String pName, int titleRes, int descRes){
        this.packageName = pName;
        this.titleResId = titleRes;
        this.descResId = descRes;
    }

    public String getPackageName(){
        return packageName;
    }

    public int getDescResId() {
        return descResId;
    }
}
