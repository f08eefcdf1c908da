/*
 * Stores and updates LockableSwitch rows through Cupboard, with one opened database per call that
 * is closed in a finally block. Switch types are matched by their numeric id, which is how
 * LockableSwitchTable stores them. save(LockableSwitch) writes only switches that already carry an
 * id.
 */
package com.brivirel.applock.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.brivirel.applock.lock.switches.SwitchType;
import com.brivirel.applock.model.LockableSwitch;

import java.util.List;

public class LockableSwitchDaoImpl extends DatabaseAccessor implements LockableSwitchDao {

    @Override
    public List<LockableSwitch> getAll() {
        SQLiteDatabase db = openDatabase();
        try {

            // Lists every row of the table. The true argument makes Cupboard close its cursor
            // after building the list, before the database is closed.
            return nl.qbusict.cupboard.CupboardFactory.cupboard()
                    .withDatabase(db)
                    .query(LockableSwitch.class)
                    .query()
                    .list(true);

        } finally {
            closeDatabase(db);
        }
    }

    @Override
    public void saveAll(List<LockableSwitch> lockableSwitches) {
        SQLiteDatabase db = openDatabase();
        try {
            // Each switch is inserted, or it replaces the existing row that has the same id.
            nl.qbusict.cupboard.CupboardFactory.cupboard()
                    .withDatabase(db)
                    .put(lockableSwitches);
        } finally {
            closeDatabase(db);
        }
    }

    @Override
    public void setLockableBySwitchType(SwitchType switchType, boolean lockable) {
        SQLiteDatabase db = openDatabase();
        try {

            ContentValues cv = new ContentValues();
            cv.put("mLockable", lockable);

            // mSwitchType holds the type's integer id, so the selection compares against
            // String.valueOf(switchType.getId()). For example, id 3 gives the argument "3".
            nl.qbusict.cupboard.CupboardFactory.cupboard()
                    .withDatabase(db)
                    .update(LockableSwitch.class,
                            cv,
                            "mSwitchType = ?",
                            String.valueOf(switchType.getId()));

        } finally {
            closeDatabase(db);
        }
    }

    @Override
    public void save(LockableSwitch lockableSwitch) {
        if (lockableSwitch.getId() != null) { // only switches that already have an id are written
            SQLiteDatabase db = openDatabase();
            try {
                // Because of the id check above, put here replaces an existing row rather than
                // inserting a new one. A switch without an id is dropped without any error.
                nl.qbusict.cupboard.CupboardFactory.cupboard().withDatabase(db).put(lockableSwitch);
            } finally {
                closeDatabase(db);
            }
        }
    }

    @Override
    public void setAllLockable(boolean lockable) {
        SQLiteDatabase db = openDatabase();
        try {

            ContentValues cv = new ContentValues();
            cv.put("mLockable", lockable);

            // With no selection, every switch row gets the new mLockable value.
            nl.qbusict.cupboard.CupboardFactory.cupboard()
                    .withDatabase(db)
                    .update(LockableSwitch.class, cv);

        } finally {
            closeDatabase(db);
        }
    }
}
