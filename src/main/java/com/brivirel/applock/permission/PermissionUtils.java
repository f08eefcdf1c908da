/*
 * Gives the screens one static call for the accessibility request, which passes the calling
 * activity straight on to PermissionChecker2.
 */
package com.brivirel.applock.permission;

import android.app.Activity;

/**
 * Permission requests made from the screens.
 */
public class PermissionUtils {

    /**
     * Explains why accessibility is needed and opens its settings screen on OK.
     */
    public static void requestAccessibility(Activity activity) {
        PermissionChecker2.showAccessibilityDialog(activity);
    }
}
