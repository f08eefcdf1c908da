/*
 * Common lock status for apps and switches: lockability, current lock, unlock flag and timestamps.
 */
package com.brivirel.applock.model;

import java.util.Date;

public interface LockState {
    boolean isLockable();

    boolean isLockedNow();

    boolean isWasUnlocked();

    void setWasUnlocked(boolean wasUnlocked);

    Date getUnlockDate();

    void setUnlockDate(Date unlockDate);

    Date getLastAccessAttemptDate();
}
