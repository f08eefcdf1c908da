package com.brivirel.applock.database;

import android.database.sqlite.SQLiteDatabase;

import com.brivirel.applock.model.CategorizedApp;

import nl.qbusict.cupboard.CupboardFactory;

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
            List<CategorizedApp> categorizedAppList = CupboardFactory.cupboard().withDatabase(mDatabase).query(CategorizedApp.class)
                    .withSelection("mPackageName = ?", packageName)
                    .query().list(true);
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
            return CupboardFactory.cupboard().withDatabase(mDatabase).query(CategorizedApp.class)
                    .query().list(true);
        } finally {
            closeDatabase(mDatabase);
        }
    }

    @Override
    public void saveAll(List<CategorizedApp> categorized) {
        final SQLiteDatabase mDatabase = openDatabase();
        try {
            CupboardFactory.cupboard().withDatabase(mDatabase).put(categorized);
        } finally {
            closeDatabase(mDatabase);
        }
    }

    @Override
    public void deletePackage(String packageName) {
        final SQLiteDatabase mDatabase = openDatabase();

        try {
            // Deletes every row with this package name.
            CupboardFactory.cupboard().withDatabase(mDatabase).delete(CategorizedApp.class,
                    "mPackageName = ?", packageName);
        } finally {
            closeDatabase(mDatabase);
        }
    }
}
