/*
 * Lock state for one app, keyed by package name, that Cupboard stores and that can be passed
 * between components as a Parcelable. writeToParcel and the Parcel constructor must list fields in
 * the same order, since the parcel carries no field names.
 */
package com.brivirel.applock.model;

import android.os.Parcel;
import android.os.Parcelable;

import nl.qbusict.cupboard.annotation.Ignore;
import nl.qbusict.cupboard.annotation.Index;

import java.util.Date;

public class LockableApp implements Parcelable, LockState {

    /**
     * mAppName and mLockedNow are not stored by Cupboard, so they are filled in at run time and
     * are null and false after loading.
     */
    @Ignore
    private String mAppName;
    @Index
    private String mPackageName;
    private boolean mLockable;
    @Ignore
    private boolean mLockedNow;
    private boolean mWasUnlocked;
    private Date mUnlockDate;
    private Date mLastAccessAttemptDate;
    /**
     * Indexed so stored rows can be queried by the hidden flag.
     */
    @Index
    private boolean mHiddenOnUi;

    private Long _id;

    public LockableApp() {
    }

    /**
     * Leaves every flag false and both dates null.
     */
    public LockableApp(String packageName) {
        this.mPackageName = packageName;
    }

    public Long getId() {
        return _id;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getAppName() {
        return mAppName;
    }


    @Override
    public boolean isLockable() {
        return mLockable;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setLockable(boolean lockable) {
        this.mLockable = lockable;
    }

    public void setId(Long _id) {
        this._id = _id;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // Only the package name decides equality and hashCode; it must be non-null.
        if (!(o instanceof LockableApp)) return false;

        LockableApp lockable = (LockableApp) o;

        return mPackageName.equals(lockable.mPackageName);
    }

    @Override
    public int hashCode() {
        return mPackageName.hashCode();
    }

    @Override
    public boolean isLockedNow() {
        return mLockedNow;
    }

    public void setLockedNow(boolean mLockedNow) {
        this.mLockedNow = mLockedNow;
    }

    @Override
    public boolean isWasUnlocked() {
        return mWasUnlocked;
    }

    @Override
    public void setWasUnlocked(boolean wasUnlocked) {
        this.mWasUnlocked = wasUnlocked;
    }

    @Override
    public Date getUnlockDate() {
        return mUnlockDate;
    }

    public boolean isHiddenOnUi() {
        return mHiddenOnUi;
    }

    public void setHiddenOnUi(boolean hiddenOnUi) {
        this.mHiddenOnUi = hiddenOnUi;
    }

    @Override
    public Date getLastAccessAttemptDate() {
        return mLastAccessAttemptDate;
    }

    public void setLastAccessAttemptDate(Date lastAccessAttemptDate) {
        this.mLastAccessAttemptDate = lastAccessAttemptDate;
    }

    @Override
    public void setUnlockDate(Date unlockDate) {
        this.mUnlockDate = unlockDate;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * mHiddenOnUi and mLastAccessAttemptDate are not written, so a parcelled copy has false and
     * null for them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used so a null id survives the round trip.
        dest.writeValue(this._id);
        dest.writeString(this.mAppName);
        dest.writeString(this.mPackageName);
        // Booleans go as one byte each, 1 for true and 0 for false.
        dest.writeByte(mLockable ? (byte) 1 : (byte) 0);
        dest.writeByte(mLockedNow ? (byte) 1 : (byte) 0);
        dest.writeByte(mWasUnlocked ? (byte) 1 : (byte) 0);
        // A null date is written as -1 and read back as null; otherwise the epoch milliseconds are
        // kept.
        dest.writeLong(mUnlockDate != null ? mUnlockDate.getTime() : -1);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and typed arrays.
     */
    public static final Creator<LockableApp> CREATOR = new Creator<LockableApp>() {
        public LockableApp createFromParcel(Parcel source) {
            return new LockableApp(source);
        }

        public LockableApp[] newArray(int size) {
            return new LockableApp[size];
        }
    };

    protected LockableApp(Parcel in) {
        // Reads must follow the write order exactly; a mismatch shifts every later field.
        this._id = (Long) in.readValue(Long.class.getClassLoader());
        this.mAppName = in.readString();
        this.mPackageName = in.readString();
        this.mLockable = in.readByte() != 0;
        this.mLockedNow = in.readByte() != 0;
        this.mWasUnlocked = in.readByte() != 0;
        long tmpMUnlockDate = in.readLong();
        this.mUnlockDate = tmpMUnlockDate == -1 ? null : new Date(tmpMUnlockDate);
    }

    @Override
    public String toString() {
        return "LockableApp{" +
                "_id=" + _id +
                ", mAppName='" + mAppName + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mLockable=" + mLockable +
                ", mLockedNow=" + mLockedNow +
                ", mWasUnlocked=" + mWasUnlocked +
                ", mUnlockDate=" + mUnlockDate +
                '}';
    }
}
