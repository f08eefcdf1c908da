package com.brivirel.applock.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.brivirel.applock.lock.switches.SwitchType;
import com.brivirel.applock.model.LockableSwitch;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * b(Cursor) reads by position in the order of b(): _id, mLockable, mUnlockDate,
 * mLastAccessAttemptDate, mSwitchType.
 */
public class LockableSwitchTable extends d.a.a.b.e_2<LockableSwitch> {

    public LockableSwitchTable(d.a.a.b_2 databaseHelper, Class<LockableSwitch> cls) {
        super(databaseHelper, cls);
    }

    @Override
    public String a() {
        return LockableSwitch.class.getSimpleName();
    }

    @Override
    public Long a(LockableSwitch siwtch) {
        return siwtch.getId();
    }

    @Override
    public void a(Long id, LockableSwitch siwtch) {
        siwtch.setId(id);
    }

    @Override
    public List<d.a.a.b.a_2.a_3> b() {
        return Arrays.asList(
                new d.a.a.b.a_2.a_3("_id", d.a.a.b.a_2.b_2.INTEGER),
                new d.a.a.b.a_2.a_3("mLockable", d.a.a.b.a_2.b_2.INTEGER),
                new d.a.a.b.a_2.a_3("mUnlockDate", d.a.a.b.a_2.b_2.INTEGER),
                new d.a.a.b.a_2.a_3("mLastAccessAttemptDate", d.a.a.b.a_2.b_2.INTEGER),
                new d.a.a.b.a_2.a_3("mSwitchType", d.a.a.b.a_2.b_2.INTEGER));
    }

    @Override
    public void a(LockableSwitch lockableSwitch, ContentValues values) {
        values.put("_id", lockableSwitch.getId());
        values.put("mLockable", lockableSwitch.isLockable());
        // Dates are stored as epoch milliseconds, and a null date stores NULL.
        values.put("mUnlockDate", lockableSwitch.getUnlockDate() != null ? lockableSwitch.getUnlockDate().getTime() : null);
        values.put("mLastAccessAttemptDate", lockableSwitch.getLastAccessAttemptDate() != null ? lockableSwitch.getLastAccessAttemptDate().getTime() : null);
        // getSwitchType() must not be null here, or this throws NullPointerException.
        values.put("mSwitchType", lockableSwitch.getSwitchType().getId());
    }

    @Override
    public LockableSwitch b(Cursor cursor) {
        // The type at position 4 is read first because the constructor needs it. The stored id
        // must be one SwitchType.fromId accepts.
        LockableSwitch lockableSwitch = new LockableSwitch(SwitchType.fromId(cursor.getInt(4)));
        lockableSwitch.setId(cursor.getLong(0));
        lockableSwitch.setLockable(cursor.getInt(1) == 1);
        // A NULL date column reads as 0 from getLong, so it comes back as new Date(0), not null.
        lockableSwitch.setUnlockDate(new Date(cursor.getLong(2)));
        lockableSwitch.setLastAccessAttemptDate(new Date(cursor.getLong(3)));
        return lockableSwitch;
    }
}
