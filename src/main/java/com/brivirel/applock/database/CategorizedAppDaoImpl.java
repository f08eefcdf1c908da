/*
 * Cupboard-backed store for CategorizedApp rows, read and written by PackageCategorizer. Each call
 * opens the database and releases it in finally, and package lookups match on the mPackageName
 * column.
 */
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
        boolean result = false;
        final SQLiteDatabase database = openDatabase();

        try {
            List<CategorizedApp> categorizedAppList = CupboardFactory.cupboard().withDatabase(database).query(CategorizedApp.class)
                    .withSelection("mPackageName = ?", packageName)
                    .query().list(true);
            if (categorizedAppList != null) {
                result = categorizedAppList.size() > 0;
            }
        } finally {
            closeDatabase(database);
        }

        return result;
    }

    @Override
    public List<CategorizedApp> getAll() {
        final SQLiteDatabase database = openDatabase();
        try {
            return CupboardFactory.cupboard().withDatabase(database).query(CategorizedApp.class)
                    .query().list(true);
        } finally {
            closeDatabase(database);
        }
    }

    @Override
    public void saveAll(List<CategorizedApp> categorized) {
        final SQLiteDatabase database = openDatabase();
        try {
            // One put writes the whole batch, including rows whose ids were copied over by
            // saveCategories.
            CupboardFactory.cupboard().withDatabase(database).put(categorized);
        } finally {
            closeDatabase(database);
        }
    }

    @Override
    public void deletePackage(String packageName) {
        final SQLiteDatabase database = openDatabase();

        try {
            // Removes every row for the package; a name with no row deletes nothing and does not
            // fail.
            CupboardFactory.cupboard().withDatabase(database).delete(CategorizedApp.class,
                    "mPackageName = ?", packageName);
        } finally {
            closeDatabase(database);
        }
    }
}
