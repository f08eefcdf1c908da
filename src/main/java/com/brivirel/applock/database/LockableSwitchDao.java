/*
 * Declares reads, saves and lockable-flag updates for stored LockableSwitch records, either by
 * switch type or for all of them at once. BaseColumns adds the standard _ID and _COUNT constants.
 */
package com.brivirel.applock.database;

import android.provider.BaseColumns;

import com.brivirel.applock.lock.switches.SwitchType;
import com.brivirel.applock.model.LockableSwitch;

import java.util.List;

public interface LockableSwitchDao extends BaseColumns {

    List<LockableSwitch> getAll();

    void saveAll(List<LockableSwitch> lockableSwitches);

    void setLockableBySwitchType(SwitchType switchType, boolean lockable);

    void save(LockableSwitch lockableSwitch);

    void setAllLockable(boolean lockable);
}
