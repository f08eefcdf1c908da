/*
 * Pairs an app's package name with an AppCategory, read from JSON by Gson under the keys package
 * and category_id and stored by Cupboard; the name and lockable flag live only in memory. Equality
 * uses only the package name, while sorting goes by name.
 */
package com.brivirel.applock.model;

import com.brivirel.applock.category.AppCategory;
import com.google.gson.annotations.SerializedName;

import nl.qbusict.cupboard.annotation.Ignore;
import nl.qbusict.cupboard.annotation.Index;

public class CategorizedApp implements Comparable<CategorizedApp>{

    public CategorizedApp(String packageName, AppCategory category) {
        this.mPackageName = packageName;
        this.mCategory = category;
    }

    public CategorizedApp(String packageName, String name, AppCategory category) {
        this.mPackageName = packageName;
        this.mName = name;
        this.mCategory = category;
    }

    public CategorizedApp(String packageName, AppCategory category, String name, boolean lockable) {
        this.mPackageName = packageName;
        this.mCategory = category;
        this.mName = name;
        this.mLockable = lockable;
    }

    public CategorizedApp(){}

    /**
     * Gson maps the JSON key package to this field, and Cupboard indexes it.
     */
    @SerializedName("package")
    @Index
    private String mPackageName;

    @SerializedName("category_id")
    private AppCategory mCategory;

    /**
     * Not persisted by Cupboard, so a loaded row has a null name until setName is called.
     */
    @Ignore
    private String mName;

    /**
     * Also kept out of storage; it is false after loading.
     */
    @Ignore
    private boolean mLockable;

    private Long _id;

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public AppCategory getCategory() {
        return mCategory;
    }

    public void setCategory(AppCategory category) {
        this.mCategory = category;
    }

    public Long getId() {
        return _id;
    }

    public void setId(Long _id) {
        this._id = _id;
    }

    public String getName() {
        return mName;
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

    @Override
    public String toString() {
        return "CategorizedApp{" +
                "mPackageName='" + mPackageName + '\'' +
                ", mCategory=" + mCategory +
                ", mName='" + mName + '\'' +
                ", mLockable=" + mLockable +
                '}';
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CategorizedApp that = (CategorizedApp) o;

        return mPackageName.equals(that.mPackageName);

    }

    @Override
    public int hashCode() {
        return mPackageName.hashCode();
    }

    @Override
    public int compareTo(CategorizedApp another) {

        // Equal packages give 0; otherwise order is the case-sensitive String order of names, so
        // "Zed" (Z is 90) sorts before "alpha" (a is 97). mName must be set on both, which the
        // two-argument and no-argument constructors do not do.
        if (this == another || this.equals(another)) return 0;

        return mName.compareTo(another.mName);
    }
}
