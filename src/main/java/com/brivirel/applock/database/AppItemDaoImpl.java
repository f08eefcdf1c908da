package com.brivirel.applock.database;

import android.database.sqlite.SQLiteDatabase;

import com.brivirel.applock.model.AppItem;

import d.a.a.d_2;

import java.util.List;

/**
 * ORM implementation of AppItemDao
 */
public class AppItemDaoImpl extends DatabaseAccessor implements AppItemDao {
    @Override
    public void saveAll(List<AppItem> categorized) {
        // Every method pairs openDatabase with closeDatabase in finally, so the close also runs
        // when the ORM call throws.
        final SQLiteDatabase mDatabase = openDatabase();
        try {
            d_2.a().a(mDatabase).a(categorized);
        } finally {
            closeDatabase(mDatabase);
        }
    }

    @Override
    public List<AppItem> getAll() {
        final SQLiteDatabase mDatabase = openDatabase();

        try {
            // The returned value is computed before finally closes the database.
            return d_2.a().a(mDatabase).b(AppItem.class)
                    .a().b(true);
        } finally {
            closeDatabase(mDatabase);
        }
    }

    @Override
    public AppItem findByPackage(String packageName) {
        final SQLiteDatabase mDatabase = openDatabase();

        try {
            // The package name is bound to the ? placeholder rather than spliced into the SQL.
            return d_2.a().a(mDatabase).b(AppItem.class)
                    .a("mPackageName = ?", packageName)
                    .a(1).b();
        } finally {
            closeDatabase(mDatabase);
        }
    }

    @Override
    public void deleteByPackage(String packageName) {
        final SQLiteDatabase mDatabase = openDatabase();

        try {
            d_2.a().a(mDatabase).a(AppItem.class,
                    "mPackageName = ?", packageName);
        } finally {
            closeDatabase(mDatabase);
        }
    }

    @Override
    public void deleteAll() {
        final SQLiteDatabase mDatabase = openDatabase();

        try {
            // Removes every row whose _id is above the bound argument 0.
            d_2.a().a(mDatabase).a(AppItem.class,
                    "_id > ?", "0");
        } finally {
            closeDatabase(mDatabase);
        }
    }

    @Override
    public void save(AppItem app) {
        final SQLiteDatabase mDatabase = openDatabase();

        try {
            d_2.a().a(mDatabase).a(app);
        } finally {
            closeDatabase(mDatabase);
        }
    }
}
