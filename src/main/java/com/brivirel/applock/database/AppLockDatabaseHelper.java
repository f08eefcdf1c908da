package com.brivirel.applock.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import d.a.a.c_2;
import d.a.a.d_2;

public class AppLockDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "app_lock_data.db";
    /**
     * Raising this version makes SQLiteOpenHelper call onUpgrade on databases created under an
     * older one.
     */
    private static final int DATABASE_VERSION = 1;

    public AppLockDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create tables
        new c_2(d_2.a())
                .a().b().a(db).a();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // upgrade existing tables
        d_2.a().a(db).b();
    }
}
