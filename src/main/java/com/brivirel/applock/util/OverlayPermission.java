/*
 * Answers whether the app may draw over other apps by asking Settings.canDrawOverlays from API 23,
 * and answers true on older releases, which have no runtime check.
 */
package com.brivirel.applock.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class OverlayPermission {

    /**
     * Drawing over other apps needs a user grant from API 23; earlier releases grant it at install.
     */
    public static boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }
}
