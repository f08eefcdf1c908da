/*
 * Stores and updates LockableApp rows through Cupboard and raw SQL. Each method opens the database
 * first and closes it in a finally block, so the database is released even when a query throws.
 * Reads build objects through the Cupboard converter for LockableApp. The bulk setters change only
 * flag columns and leave dates and ids untouched.
 */
package com.brivirel.applock.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivirel.applock.category.AppCategory;
import com.brivirel.applock.model.LockableApp;

import java.util.ArrayList;
import java.util.List;

public class LockableAppDaoImpl extends DatabaseAccessor implements LockableAppDao {

    @Override
    public List<LockableApp> getAll() {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;

        try {
            // Only apps with an AppItem row of the same package name are returned, sorted by app
            // name ignoring case. The eight selected columns follow the positional order
            // LockableAppTable.fromCursor(Cursor) reads.
            cursor = db.rawQuery(
                    "SELECT la._id,la.mPackageName,mUnlockDate,mLastAccessAttemptDate,mLockable,mWasUnlocked,mHiddenOnUi,ait.mAppName " +
                            "FROM LockableApp la " +
                            "INNER JOIN AppItem ait " +
                            "ON la.mPackageName = ait.mPackageName " +
                            "ORDER BY mAppName COLLATE NOCASE",
                    null);
            // Cupboard turns each cursor row into a LockableApp through its registered converter.
            // An empty result gives an empty list.
            return cursor != null ? nl.qbusict.cupboard.CupboardFactory.cupboard().withCursor(cursor).list(LockableApp.class) : new ArrayList<LockableApp>();

        } finally {
            // The cursor is closed before the database, because its rows cannot be read once the
            // database is closed.
            if (cursor != null) cursor.close();
            closeDatabase(db);
        }
    }

    @Override
    public LockableApp findByPackageName(String packageName) {
        SQLiteDatabase db = openDatabase();
        try {

            // The selection binds packageName as an argument. With limit(1), at most one row is
            // read, so when package names repeat only the first match is returned.
            return nl.qbusict.cupboard.CupboardFactory.cupboard()
                    .withDatabase(db)
                    .query(LockableApp.class)
                    .withSelection("mPackageName = ?", packageName)
                    .limit(1)
                    .get();

        } finally {
            closeDatabase(db);
        }
    }

    @Override
    public void saveAll(List<LockableApp> apps) {
        SQLiteDatabase db = openDatabase();
        try {
            // Cupboard's put writes each object, inserting it or replacing the existing row by its
            // id.
            nl.qbusict.cupboard.CupboardFactory.cupboard()
                    .withDatabase(db)
                    .put(apps);
        } finally {
            closeDatabase(db);
        }
    }

    @Override
    public void save(LockableApp lockableApp) {
        SQLiteDatabase db = openDatabase();
        try {
            nl.qbusict.cupboard.CupboardFactory.cupboard()
                    .withDatabase(db)
                    .put(lockableApp);
        } finally {
            closeDatabase(db);
        }
    }

    @Override
    public void setAllWasUnlocked(boolean wasUnlocked) {
        SQLiteDatabase db = openDatabase();
        try {

            ContentValues cv = new ContentValues();
            cv.put("mWasUnlocked", wasUnlocked);

            // With no selection this update sets mWasUnlocked on every LockableApp row.
            nl.qbusict.cupboard.CupboardFactory.cupboard()
                    .withDatabase(db)
                    .update(LockableApp.class, cv);

        } finally {
            closeDatabase(db);
        }
    }

    @Override
    public void setLockableByPackage(String packageName, boolean lockable) {
        SQLiteDatabase db = openDatabase();
        try {

            ContentValues cv = new ContentValues();
            cv.put("mLockable", lockable);

            // Only rows whose package name matches exactly are changed. An unknown package changes
            // nothing.
            nl.qbusict.cupboard.CupboardFactory.cupboard()
                    .withDatabase(db)
                    .update(LockableApp.class,
                            cv,
                            "mPackageName = ?",
                            packageName);

        } finally {
            closeDatabase(db);
        }
    }

    @Override
    public void setLockableByCategory(AppCategory category, boolean lockable) {
        SQLiteDatabase db = openDatabase();
        try {

            // The flag and category are placed straight into the SQL text. For example, lockable
            // true and a category whose toString is "GAMES" give "SET mLockable = 1 ... WHERE
            // mCategory = 'GAMES'". Hidden apps (mHiddenOnUi = 1) are left as they are.
            String stmtFmt = "UPDATE LockableApp SET mLockable = %s WHERE mHiddenOnUi = 0 AND mPackageName IN (SELECT mPackageName FROM CategorizedApp WHERE mCategory = '%s')";
            db.execSQL(
                    String.format(stmtFmt,
                            lockable ? "1" : "0",
                            category.toString()
                    ));

        } finally {
            closeDatabase(db);
        }
    }

    @Override
    public void setLockableWhereVisible(boolean lockable) {
        SQLiteDatabase db = openDatabase();
        try {

            ContentValues cv = new ContentValues();
            cv.put("mLockable", lockable);

            // Booleans are stored as 1 or 0, so the argument "0" selects the rows whose
            // mHiddenOnUi is false, which are the visible apps.
            nl.qbusict.cupboard.CupboardFactory.cupboard()
                    .withDatabase(db)
                    .update(LockableApp.class,
                            cv,
                            "mHiddenOnUi = ?",
                            "0");

        } finally {
            closeDatabase(db);
        }
    }
}
