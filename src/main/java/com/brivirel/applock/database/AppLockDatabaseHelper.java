/*
 * Opens the app's SQLite file at version 1 and lets Cupboard create or upgrade the tables for the
 * entities registered with the global Cupboard instance.
 */
package com.brivirel.applock.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import nl.qbusict.cupboard.CupboardBuilder;
import nl.qbusict.cupboard.CupboardFactory;

public class AppLockDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "app_lock_data.db";
    private static final int DATABASE_VERSION = 1;

    public AppLockDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Wrapping the global instance in a builder with useAnnotations makes column annotations shape
     * the created tables; onUpgrade uses the global instance without that step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create tables
        new CupboardBuilder(CupboardFactory.cupboard())
                .useAnnotations().build().withDatabase(db).createTables();
    }

    /**
     * Runs only after DATABASE_VERSION is raised above the version stored in the file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // upgrade existing tables
        CupboardFactory.cupboard().withDatabase(db).upgradeTables();
    }
}
