/*
 * Converts LockableSwitch objects to and from rows for Cupboard. The switch type is stored as its
 * integer id and rebuilt with SwitchType.fromId, dates are stored as epoch milliseconds and
 * lockable is stored as 1 or 0. All five columns are both written and read, so a saved switch
 * reads back with the same values.
 */
package com.brivirel.applock.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.brivirel.applock.lock.switches.SwitchType;
import com.brivirel.applock.model.LockableSwitch;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.ReflectiveEntityConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * fromCursor(Cursor) reads by position in the order of getColumns(): _id, mLockable, mUnlockDate,
 * mLastAccessAttemptDate, mSwitchType.
 */
public class LockableSwitchTable extends ReflectiveEntityConverter<LockableSwitch> {

    public LockableSwitchTable(Cupboard cupboard, Class<LockableSwitch> cls) {
        super(cupboard, cls);
    }

    @Override
    public String getTable() {
        // The table name is "LockableSwitch", the same name that the DAO's Cupboard calls resolve
        // for this class.
        return LockableSwitch.class.getSimpleName();
    }

    @Override
    public Long getId(LockableSwitch lockableSwitch) {
        return lockableSwitch.getId();
    }

    @Override
    public void setId(Long id, LockableSwitch lockableSwitch) {
        lockableSwitch.setId(id);
    }

    @Override
    public List<EntityConverter.Column> getColumns() {
        return Arrays.asList(
                new EntityConverter.Column("_id", EntityConverter.ColumnType.INTEGER),
                new EntityConverter.Column("mLockable", EntityConverter.ColumnType.INTEGER),
                new EntityConverter.Column("mUnlockDate", EntityConverter.ColumnType.INTEGER),
                new EntityConverter.Column("mLastAccessAttemptDate", EntityConverter.ColumnType.INTEGER),
                new EntityConverter.Column("mSwitchType", EntityConverter.ColumnType.INTEGER));
    }

    @Override
    public void toValues(LockableSwitch lockableSwitch, ContentValues values) {
        values.put("_id", lockableSwitch.getId());
        // true is stored as 1 and false as 0, which fromCursor turns back into a boolean with its
        // == 1 check.
        values.put("mLockable", lockableSwitch.isLockable());
        // A date is stored as its getTime() milliseconds, and a null date is stored as SQL NULL.
        values.put("mUnlockDate", lockableSwitch.getUnlockDate() != null ? lockableSwitch.getUnlockDate().getTime() : null);
        values.put("mLastAccessAttemptDate", lockableSwitch.getLastAccessAttemptDate() != null ? lockableSwitch.getLastAccessAttemptDate().getTime() : null);
        // getSwitchType() must not be null here, or this line throws a NullPointerException before
        // the row is written.
        values.put("mSwitchType", lockableSwitch.getSwitchType().getId());
    }

    @Override
    public LockableSwitch fromCursor(Cursor cursor) {
        // The type is read first because the constructor needs it. It is rebuilt from the integer
        // id in position 4, the last column in getColumns().
        LockableSwitch lockableSwitch = new LockableSwitch(SwitchType.fromId(cursor.getInt(4)));
        lockableSwitch.setId(cursor.getLong(0));
        lockableSwitch.setLockable(cursor.getInt(1) == 1);
        // A NULL date column comes back as null, as it was saved.
        lockableSwitch.setUnlockDate(cursor.isNull(2) ? null : new Date(cursor.getLong(2)));
        lockableSwitch.setLastAccessAttemptDate(cursor.isNull(3) ? null : new Date(cursor.getLong(3)));
        return lockableSwitch;
    }
}
