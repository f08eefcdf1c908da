/*
 * Lock state for a switch of a given SwitchType, stored by Cupboard; like LockableApp it
 * implements LockState, but it is not Parcelable.
 */
package com.brivirel.applock.model;

import com.brivirel.applock.lock.switches.SwitchType;

import nl.qbusict.cupboard.annotation.Ignore;

import java.util.Date;

public class LockableSwitch implements LockState {

    /**
     * Cupboard row id; equals is not overridden, so instances compare by identity even with the
     * same id or switch type.
     */
    private Long _id;

    private boolean mLockable;

    /**
     * mLockedNow, mWasUnlocked and mOn are not stored by Cupboard, so they reset to false when a
     * row is loaded and must be set again at run time.
     */
    @Ignore
    private boolean mLockedNow;
    @Ignore
    private boolean mWasUnlocked;
    @Ignore
    private boolean mOn;

    private Date mUnlockDate;
    private Date mLastAccessAttemptDate;
    /**
     * Set only by the constructor; there is no setter.
     */
    private SwitchType mSwitchType;

    /**
     * No no-argument constructor is declared, so every instance starts with a SwitchType.
     */
    public LockableSwitch(SwitchType switchType) {
        mSwitchType = switchType;
    }

    @Override
    public boolean isLockable() {
        return mLockable;
    }

    @Override
    public boolean isLockedNow() {
        return mLockedNow;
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

    @Override
    public Date getLastAccessAttemptDate() {
        return mLastAccessAttemptDate;
    }

    public void setLastAccessAttemptDate(Date lastAccessAttemptDate) {
        this.mLastAccessAttemptDate = lastAccessAttemptDate;
    }

    public SwitchType getSwitchType() {
        return mSwitchType;
    }

    public Long getId() {
        return _id;
    }

    public void setId(Long _id) {
        this._id = _id;
    }

    public void setLockable(boolean lockable) {
        this.mLockable = lockable;
    }

    @Override
    public void setUnlockDate(Date unlockDate) {
        this.mUnlockDate = unlockDate;
    }

    public boolean isOn() {
        return mOn;
    }

    public void setOn(boolean on) {
        this.mOn = on;
    }

    public void setLockedNow(boolean lockedNow) {
        this.mLockedNow = lockedNow;
    }

    /**
     * toString leaves out mLastAccessAttemptDate.
     */
    @Override
    public String toString() {
        return "LockableSwitch{" +
                "_id=" + _id +
                ", mLockable=" + mLockable +
                ", mLockedNow=" + mLockedNow +
                ", mWasUnlocked=" + mWasUnlocked +
                ", mOn=" + mOn +
                ", mUnlockDate=" + mUnlockDate +
                ", mSwitchType=" + mSwitchType +
                '}';
    }
}
