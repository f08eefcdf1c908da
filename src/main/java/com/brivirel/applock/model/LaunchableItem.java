/*
 * Describes one launchable activity of an app by package and class name, with a stored label and
 * in-memory fields for app name, lockable flag, UI hiding and category. Two items are the same
 * only when both package and class name match, so one package can yield several items.
 */
package com.brivirel.applock.model;

import android.text.TextUtils;

import com.brivirel.applock.category.AppCategory;

import nl.qbusict.cupboard.annotation.Ignore;
import nl.qbusict.cupboard.annotation.Index;

public class LaunchableItem {

    @Index
    private String mPackageName;
    private String mClassName;
    private String mName;

    @Ignore
    private String mAppName;
    private Long _id;
    @Ignore
    private boolean mLockable;
    @Ignore
    private boolean hiddenOnUi;
    @Ignore
    private AppCategory mCategory;

    public LaunchableItem() {
    }

    /**
     * The hiddenOnUi given here is in-memory only, since the field is ignored for storage.
     */
    public LaunchableItem(String packageName, String className, boolean hiddenOnUi) {
        this.mPackageName = packageName;
        this.mClassName = className;
        this.hiddenOnUi = hiddenOnUi;
    }

    public Long getId() {
        return _id;
    }

    public void setId(Long _id) {
        this._id = _id;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getClassName() {
        return mClassName;
    }

    public void setClassName(String className) {
        this.mClassName = className;
    }

    public boolean isHiddenOnUi() {
        return hiddenOnUi;
    }

    public void setHiddenOnUi(boolean hiddenOnUi) {
        this.hiddenOnUi = hiddenOnUi;
    }

    public AppCategory getCategory() {
        return mCategory;
    }

    public void setCategory(AppCategory mCategory) {
        this.mCategory = mCategory;
    }

    public String getName() {
        return mName;
    }

    /**
     * Falls back to mAppName when mName is null or empty, e.g. mName "" and mAppName "Mail" gives
     * "Mail".
     */
    public String getNameOrAppName(){
        return !TextUtils.isEmpty(mName) ? mName : mAppName;
    }


    public void setName(String mName) {
        this.mName = mName;
    }

    public boolean isLockable() {
        return mLockable;
    }

    public void setLockable(boolean mLockable) {
        this.mLockable = mLockable;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    @Override
    public boolean equals(Object o) {


        if (this == o) return true;
        // instanceof lets a subclass instance equal a LaunchableItem; both names must be non-null
        // here and in hashCode.
        if (!(o instanceof LaunchableItem)) return false;

        LaunchableItem that = (LaunchableItem) o;

        if (!mPackageName.equals(that.mPackageName)) return false;
        if (!mClassName.equals(that.mClassName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mPackageName.hashCode();
        // Standard 31-multiplier combination, e.g. hashes 5 and 7 give 31*5+7 = 162.
        result = 31 * result + mClassName.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "LaunchableItem{" +
                "mClassName='" + mClassName + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mName='" + mName + '\'' +
                ", mLockable=" + mLockable +
                ", hiddenOnUi=" + hiddenOnUi +
                '}';
    }
}
