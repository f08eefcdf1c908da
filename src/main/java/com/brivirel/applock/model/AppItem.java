/*
 * Model of an installed app, identified by its package name alone, with a display name and a
 * system flag.
 */
package com.brivirel.applock.model;

import nl.qbusict.cupboard.annotation.Index;

public class AppItem {

    /**
     * Indexed by Cupboard for lookups by package name.
     */
    @Index private String mPackageName;
    private String mAppName;
    private boolean mIsSystem;
    /**
     * Cupboard row id; null until the item is stored.
     */
    private Long _id;

    public AppItem() {
    }

    public AppItem(String packageName, String appName, boolean isSystem) {
        this.mPackageName = packageName;
        this.mAppName = appName;
        this.mIsSystem = isSystem;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public boolean isSystem() {
        return mIsSystem;
    }

    public void setIsSystem(boolean system) {
        this.mIsSystem = system;
    }

    public Long getId() {
        return _id;
    }

    public void setId(Long _id) {
        this._id = _id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppItem appItem = (AppItem) o;

        // Equality and hashCode use only the package name, so items differing in name or system
        // flag are equal; the package name must be non-null or these throw.
        return mPackageName.equals(appItem.mPackageName);

    }

    @Override
    public int hashCode() {
        return mPackageName.hashCode();
    }
}
