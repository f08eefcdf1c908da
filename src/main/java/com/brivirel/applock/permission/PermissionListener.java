package com.brivirel.applock.permission;

/**
 * Told by PermissionService about permission changes. Every callback arrives on the main thread.
 */
public interface PermissionListener {

    /**
     * One of the watched permissions was granted or taken away.
     */
    void onPermissionChanged(PermissionType type, boolean isGranted);

    /**
     * PermissionService started (true) or stopped (false) watching the permissions.
     */
    void onServiceStateChanged(boolean started);

    /**
     * The app's accessibility service was turned on or off.
     */
    void onAccessibilityChanged(boolean granted);
}
