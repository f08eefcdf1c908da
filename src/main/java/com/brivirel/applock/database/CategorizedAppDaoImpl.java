package com.brivirel.applock.database;

import android.database.sqlite.SQLiteDatabase;

import com.brivirel.applock.model.CategorizedApp;

import d.a.a.d_2;

import java.util.List;

/**
 * ORM implementation of CategorizedAppDao
 */
public class CategorizedAppDaoImpl extends DatabaseAccessor implements CategorizedAppDao {
    @Override
    public boolean hasPackage(String packageName) {
        // Stays false when the query yields null, so a missing list counts as absent.
        boolean result = false;
        final SQLiteDatabase mDatabase = openDatabase();

        try {
            List<CategorizedApp> categorizedAppList = d_2.a().a(mDatabase).b(CategorizedApp.class)
                    .a("mPackageName = ?", packageName)
                    .a().b(true);
            if (categorizedAppList != null) {
                // Any matching row counts, whatever its category.
                result = categorizedAppList.size() > 0;
            }
        } finally {
            closeDatabase(mDatabase);
        }

        return result;
    }

    @Override
    public List<CategorizedApp> getAll() {
        final SQLiteDatabase mDatabase = openDatabase();
        try {
            // The list is built before finally closes the database.
            return d_2.a().a(mDatabase).b(CategorizedApp.class)
                    .a().b(true);
        } finally {
            closeDatabase(mDatabase);
        }
    }

    @Override
    public void saveAll(List<CategorizedApp> categorized) {
        final SQLiteDatabase mDatabase = openDatabase();
        try {
            d_2.a().a(mDatabase).a(categorized);
        } finally {
            closeDatabase(mDatabase);
        }
    }

    @Override
    public void deletePackage(String packageName) {
        final SQLiteDatabase mDatabase = openDatabase();

        try {
            // Deletes every row with this package name.
            d_2.a().a(mDatabase).a(CategorizedApp.class,
                    "mPackageName = ?", packageName);
        } finally {
            closeDatabase(mDatabase);
        }
    }
}
