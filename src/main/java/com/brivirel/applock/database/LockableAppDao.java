/*
 * Declares reads, saves and bulk lockable-flag updates for stored LockableApp records, by package,
 * visibility or category. Extending BaseColumns brings in the _ID and _COUNT column name
 * constants.
 */
package com.brivirel.applock.database;

import android.provider.BaseColumns;

import com.brivirel.applock.category.AppCategory;
import com.brivirel.applock.model.LockableApp;

import java.util.List;

public interface LockableAppDao extends BaseColumns {

    List<LockableApp> getAll();

    LockableApp findByPackageName(String packageName);

    void saveAll(List<LockableApp> apps);

    void save(com.brivirel.applock.model.LockableApp lockableApp);

    void setLockableWhereVisible(boolean lockable);

    void setAllWasUnlocked(boolean wasUnlocked);

    void setLockableByPackage(String packageName, boolean lockable);

    void setLockableByCategory(AppCategory category, boolean lockable);

}
