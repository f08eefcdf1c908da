/*
 * Converts LockableApp objects to and from rows of the LockableApp table for Cupboard. Dates are
 * stored as epoch milliseconds and booleans as 1 or 0. The app name comes only from a join.
 * toValues never writes it, and fromCursor reads it at position 7, which the DAO's joined query
 * selects last.
 */
package com.brivirel.applock.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.brivirel.applock.model.LockableApp;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.ReflectiveEntityConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Maps LockableApp rows. fromCursor(Cursor) reads positions 0 to 7 in the order of the column list in getColumns(),
 * with the joined mAppName last.
 */
public class LockableAppTable extends ReflectiveEntityConverter<LockableApp> {

    public LockableAppTable(Cupboard cupboard, Class<LockableApp> cls) {
        super(cupboard, cls);
    }

    @Override
    public String getTable() {
        // The table name "LockableApp" must match the name used in the raw SQL in
        // LockableAppDaoImpl.
        return LockableApp.class.getSimpleName();
    }

    @Override
    public Long getId(LockableApp lockableApp) {
        return lockableApp.getId();
    }

    @Override
    public void setId(Long id, LockableApp lockableApp) {
        lockableApp.setId(id);
    }

    @Override
    public List<EntityConverter.Column> getColumns() {
        // mAppName is a JOIN column, so it is not stored here and comes from the AppItem table in
        // the getAll query.
        return Arrays.asList(
                new EntityConverter.Column("_id", EntityConverter.ColumnType.INTEGER),
                new EntityConverter.Column("mPackageName", EntityConverter.ColumnType.TEXT),
                new EntityConverter.Column("mUnlockDate", EntityConverter.ColumnType.INTEGER),
                new EntityConverter.Column("mLastAccessAttemptDate", EntityConverter.ColumnType.INTEGER),
                new EntityConverter.Column("mLockable", EntityConverter.ColumnType.INTEGER),
                new EntityConverter.Column("mWasUnlocked", EntityConverter.ColumnType.INTEGER),
                new EntityConverter.Column("mHiddenOnUi", EntityConverter.ColumnType.INTEGER),
                new EntityConverter.Column("mAppName", EntityConverter.ColumnType.JOIN));
    }

    @Override
    public void toValues(LockableApp lockableApp, ContentValues values) {
        values.put("_id", lockableApp.getId());
        values.put("mPackageName", lockableApp.getPackageName());
        // A Date is written as its getTime() milliseconds, for example 1000 ms after the epoch is
        // stored as 1000. A null date is written as SQL NULL.
        values.put("mUnlockDate", lockableApp.getUnlockDate() != null ? lockableApp.getUnlockDate().getTime() : null);
        values.put("mLastAccessAttemptDate", lockableApp.getLastAccessAttemptDate() != null ? lockableApp.getLastAccessAttemptDate().getTime() : null);
        // Boolean values are stored by SQLite as 1 or 0, which fromCursor turns back into true or
        // false with its == 1 checks.
        values.put("mLockable", lockableApp.isLockable());
        values.put("mWasUnlocked", lockableApp.isWasUnlocked());
        values.put("mHiddenOnUi", lockableApp.isHiddenOnUi());
    }

    @Override
    public LockableApp fromCursor(Cursor cursor) {
        LockableApp lockableApp = new LockableApp();
        lockableApp.setId(cursor.getLong(0));
        lockableApp.setPackageName(cursor.getString(1));
        // A NULL date column comes back as null, as it was saved.
        lockableApp.setUnlockDate(cursor.isNull(2) ? null : new Date(cursor.getLong(2)));
        lockableApp.setLastAccessAttemptDate(cursor.isNull(3) ? null : new Date(cursor.getLong(3)));
        // Any stored value other than 1 reads as false.
        lockableApp.setLockable(cursor.getInt(4) == 1);
        lockableApp.setWasUnlocked(cursor.getInt(5) == 1);
        lockableApp.setHiddenOnUi(cursor.getInt(6) == 1);
        // The cursor must supply an eighth column. A plain single-table query has only seven, so
        // this read depends on the joined query.
        lockableApp.setAppName(cursor.getString(7));
        return lockableApp;
    }
}
