/*
 * Turns a package broadcast Intent into a change-type code plus a package name. fromIntent reads
 * the action and the data URI, maps the action through toChangeType, and builds the event, while
 * the getters and toString only read the stored values.
 */
package com.brivirel.applock.event;

import android.content.Intent;
import android.net.Uri;

public class PackageChangedEvent {

    private int changeType;

    private String packageName;

    /**
     * Integer codes that toChangeType returns and getChangeType exposes.
     */
    public static final int CHANGE_TYPE_ADDED = 0;
    public static final int CHANGE_TYPE_REMOVED = 1;
    public static final int CHANGE_TYPE_REPLACED = 2;

    public PackageChangedEvent(int changeType, String packageName) {
        this.changeType = changeType;
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getChangeType() {
        return changeType;
    }

    public static PackageChangedEvent fromIntent(Intent i) {
        String action = i.getAction();
        Uri data = i.getData();
        // For a URI such as package:com.example.app, the scheme-specific part is com.example.app,
        // the bare package name.
        String packageName = data.getSchemeSpecificPart();
        return new PackageChangedEvent(toChangeType(action), packageName);
    }

    // Any action other than added or replaced counts as a removal
    private static int toChangeType(String action) {
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                return CHANGE_TYPE_ADDED;
            case Intent.ACTION_PACKAGE_REPLACED:
                return CHANGE_TYPE_REPLACED;
            case Intent.ACTION_PACKAGE_FULLY_REMOVED:
            case Intent.ACTION_PACKAGE_REMOVED:
            default:
                return CHANGE_TYPE_REMOVED;
        }
    }

    @Override
    public String toString() {
        return "PackageChangedEvent{" +
                "mChangeType=" + changeType +
                ", mPackageName='" + packageName + '\'' +
                '}';
    }
}
