/*
 * Stores AppItem rows through Cupboard. Each method takes the database from openDatabase and hands
 * it back to closeDatabase in a finally block, so every open is paired with a close even when the
 * query throws. Lookups and deletes match on the mPackageName column.
 */
package com.brivirel.applock.database;

import android.database.sqlite.SQLiteDatabase;

import com.brivirel.applock.model.AppItem;

import nl.qbusict.cupboard.CupboardFactory;

import java.util.List;

/**
 * ORM implementation of AppItemDao
 */
public class AppItemDaoImpl extends DatabaseAccessor implements AppItemDao {
    @Override
    public void saveAll(List<AppItem> apps) {
        final SQLiteDatabase database = openDatabase();
        try {
            // Cupboard's put writes every item of the list through the one open database.
            CupboardFactory.cupboard().withDatabase(database).put(apps);
        } finally {
            closeDatabase(database);
        }
    }

    @Override
    public List<AppItem> getAll() {
        final SQLiteDatabase database = openDatabase();

        try {
            // list(true) reads all rows and closes the cursor before finally hands the database
            // back.
            return CupboardFactory.cupboard().withDatabase(database).query(AppItem.class)
                    .query().list(true);
        } finally {
            closeDatabase(database);
        }
    }

    @Override
    public AppItem findByPackage(String packageName) {
        final SQLiteDatabase database = openDatabase();

        try {
            // limit(1).get() yields the first matching row, or null when no row has this package.
            return CupboardFactory.cupboard().withDatabase(database).query(AppItem.class)
                    .withSelection("mPackageName = ?", packageName)
                    .limit(1).get();
        } finally {
            closeDatabase(database);
        }
    }

    @Override
    public void deleteByPackage(String packageName) {
        final SQLiteDatabase database = openDatabase();

        try {
            CupboardFactory.cupboard().withDatabase(database).delete(AppItem.class,
                    "mPackageName = ?", packageName);
        } finally {
            closeDatabase(database);
        }
    }

    @Override
    public void deleteAll() {
        final SQLiteDatabase database = openDatabase();

        try {
            // The filter removes every row with a positive _id; a row with _id 0 or below would
            // remain.
            CupboardFactory.cupboard().withDatabase(database).delete(AppItem.class,
                    "_id > ?", "0");
        } finally {
            closeDatabase(database);
        }
    }

    @Override
    public void save(AppItem app) {
        final SQLiteDatabase database = openDatabase();

        try {
            CupboardFactory.cupboard().withDatabase(database).put(app);
        } finally {
            closeDatabase(database);
        }
    }
}
