package com.brivirel.applock.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.brivirel.applock.model.LockableApp;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Maps LockableApp rows. b(Cursor) reads positions 0 to 7 in the order of the column list in b(),
 * with the joined mAppName last.
 */
public class LockableAppTable extends d.a.a.b.e_2<LockableApp> {

    public LockableAppTable(d.a.a.b_2 databaseHelper, Class<LockableApp> cls) {
        super(databaseHelper, cls);
    }

    @Override
    public String a() {
        return LockableApp.class.getSimpleName();
    }

    @Override
    public Long a(LockableApp lockableApp) {
        return lockableApp.getId();
    }

    @Override
    public void a(Long id, LockableApp lockableApp) {
        lockableApp.setId(id);
    }

    @Override
    public List<d.a.a.b.a_2.a_3> b() {
        return Arrays.asList(
                new d.a.a.b.a_2.a_3("_id", d.a.a.b.a_2.b_2.INTEGER),
                new d.a.a.b.a_2.a_3("mPackageName", d.a.a.b.a_2.b_2.TEXT),
                new d.a.a.b.a_2.a_3("mUnlockDate", d.a.a.b.a_2.b_2.INTEGER),
                new d.a.a.b.a_2.a_3("mLastAccessAttemptDate", d.a.a.b.a_2.b_2.INTEGER),
                new d.a.a.b.a_2.a_3("mLockable", d.a.a.b.a_2.b_2.INTEGER),
                new d.a.a.b.a_2.a_3("mWasUnlocked", d.a.a.b.a_2.b_2.INTEGER),
                new d.a.a.b.a_2.a_3("mHiddenOnUi", d.a.a.b.a_2.b_2.INTEGER),
                new d.a.a.b.a_2.a_3("mAppName", d.a.a.b.a_2.b_2.JOIN));
    }

    /**
     * mAppName is read from the join but never written here.
     */
    @Override
    public void a(LockableApp lockableApp, ContentValues values) {
        values.put("_id", lockableApp.getId());
        values.put("mPackageName", lockableApp.getPackageName());
        // Dates are stored as epoch milliseconds from getTime(), and a null date stores NULL.
        values.put("mUnlockDate", lockableApp.getUnlockDate() != null ? lockableApp.getUnlockDate().getTime() : null);
        values.put("mLastAccessAttemptDate", lockableApp.getLastAccessAttemptDate() != null ? lockableApp.getLastAccessAttemptDate().getTime() : null);
        values.put("mLockable", lockableApp.isLockable());
        values.put("mWasUnlocked", lockableApp.isWasUnlocked());
        values.put("mHiddenOnUi", lockableApp.isHiddenOnUi());
    }

    @Override
    public LockableApp b(Cursor cursor) {
        LockableApp lockableApp = new LockableApp();
        lockableApp.setId(cursor.getLong(0));
        lockableApp.setPackageName(cursor.getString(1));
        // With SQLite cursors a NULL column reads as 0 from getLong. A date saved as null
        // therefore comes back as new Date(0), not null.
        lockableApp.setUnlockDate(new Date(cursor.getLong(2)));
        lockableApp.setLastAccessAttemptDate(new Date(cursor.getLong(3)));
        // Only a stored 1 reads as true.
        lockableApp.setLockable(cursor.getInt(4) == 1);
        lockableApp.setWasUnlocked(cursor.getInt(5) == 1);
        lockableApp.setHiddenOnUi(cursor.getInt(6) == 1);
        lockableApp.setAppName(cursor.getString(7));
        return lockableApp;
    }
}
