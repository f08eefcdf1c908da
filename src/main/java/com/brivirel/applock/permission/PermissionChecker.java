/*
 * A single method that reports whether one permission is granted right now for the given context.
 */
package com.brivirel.applock.permission;

import android.content.Context;

/**
 * Tells whether one permission is granted right now.
 */
public interface PermissionChecker {

    boolean isGranted(Context context);
}
