/*
 * Gives DAO subclasses shared helpers that open and close the database through
 * DatabaseManager.getInstance().
 */
package com.brivirel.applock.database;

import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseAccessor {

    SQLiteDatabase openDatabase() {
        return DatabaseManager.getInstance().openDatabase();
    }

    void closeDatabase(SQLiteDatabase db) {
        DatabaseManager.getInstance().closeDatabase();
    }
}
