/*
 * Process-wide holder of one shared SQLiteDatabase, counted by reference so several callers can
 * use it at once and it is closed only when the last caller releases it. setContext has to be
 * called before the first openDatabase, because the helper is built from that context. Open and
 * close are synchronized on the instance, and each openDatabase has to be matched by one
 * closeDatabase.
 */
package com.brivirel.applock.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import timber.log.Timber;

public class DatabaseManager {

    /**
     * The volatile field lets getInstance read it without locking and still see a fully built
     * instance.
     */
    private volatile static DatabaseManager instance;
    private SQLiteDatabase database;
    private Context context;
    /**
     * Opens not yet closed, counting failed opens as well.
     */
    private volatile int openCount = 0;

    public void setContext(Context context) {
        this.context = context;
    }

    public static DatabaseManager getInstance() {
        DatabaseManager localInstance = instance;
        if (localInstance == null) {
            synchronized (DatabaseManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new DatabaseManager();
                }
            }
        }
        return localInstance;
    }

    private DatabaseManager() {
    }

    /**
     * Example: two opens followed by one close leave openCount at 1 and the database open; the
     * second close brings it to 0 and closes it.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (database != null) {
            ++openCount;

            return database;
        }

        try {
            final AppLockDatabaseHelper helper = new AppLockDatabaseHelper(context);
            database = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            Timber.w(e, "Exception while connect()");
            database = null;

            // A failed open returns null and still counts, as its caller closes it in finally.
            ++openCount;
            return null;
        }

        ++openCount;
        return database;
    }

    /**
     * A connection already closed elsewhere is only dropped. A close that throws is logged and the
     * reference is still cleared, so the next open builds a fresh helper.
     */
    public synchronized void closeDatabase() {
        --openCount;

        if (openCount == 0 && database != null) {
            if (database.isOpen()) {
                try {

                    database.close();
                    database = null;
                } catch (Exception e) {
                    Timber.w(e, "Exception while disconnect()");
                    database = null;
                }
            } else {
                database = null;
            }
        }
    }
}
