/*
 * Cupboard-backed store for launchable items. queryLaunchables runs hand-written SQL, while the
 * other methods use Cupboard queries, and each call pairs openDatabase with closeDatabase in
 * finally.
 */
package com.brivirel.applock.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivirel.applock.model.LaunchableItem;

import nl.qbusict.cupboard.CupboardFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * ORM implementation of LaunchableItemDao
 */
public class LaunchableItemDaoImpl extends DatabaseAccessor implements LaunchableItemDao {
    /**
     * The inner joins drop any launchable whose package lacks a row in AppItem, CategorizedApp or
     * LockableApp. Both flags only pick fixed SQL fragments. Example: showByCategory=true and
     * hideHiddenApps=false end in ORDER BY mCategory ASC, mName ASC. Because mCategory holds enum
     * names, that order is alphabetical by constant name, not by id.
     */
    @Override
    public List<LaunchableItem> queryLaunchables(final boolean showByCategory, final boolean hideHiddenApps) {
        // joins launchable items with their app name, category and lock state
        String sql = "SELECT lau._id,lau.mPackageName,lau.mClassName,lau.mName,ait.mAppName,cta.mCategory,lca.mLockable,lca.mHiddenOnUi" +
                " FROM LaunchableItem lau" +
                " INNER JOIN AppItem ait ON lau.mPackageName = ait.mPackageName" +
                " INNER JOIN CategorizedApp cta ON lau.mPackageName = cta.mPackageName" +
                " INNER JOIN LockableApp lca ON lau.mPackageName = lca.mPackageName" + (
                hideHiddenApps ? " WHERE mHiddenOnUi = 0" : ""
        ) + " ORDER BY " + (showByCategory ? "mCategory ASC, " : "") + "mName" + " ASC";

        final SQLiteDatabase database = openDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            if (cursor == null) {
                return new ArrayList<>();
            } else {
                // Cupboard matches cursor columns to LaunchableItem fields by name, so the select
                // list has to keep those column names.
                return CupboardFactory.cupboard().withCursor(cursor).list(LaunchableItem.class);
            }
        } finally {
            // The cursor is closed before the database is handed back, so it does not outlive the
            // connection.
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(database);
        }
    }

    @Override
    public List<LaunchableItem> getAll() {
        final SQLiteDatabase database = openDatabase();
        try {
            return CupboardFactory.cupboard().withDatabase(database).query(LaunchableItem.class)
                    .query().list(true);
        } finally {
            closeDatabase(database);
        }
    }

    @Override
    public void saveAll(List<LaunchableItem> items) {
        final SQLiteDatabase database = openDatabase();
        try {
            CupboardFactory.cupboard().withDatabase(database).put(items);
        } finally {
            closeDatabase(database);
        }
    }

    @Override
    public void deleteByPackage(String packageName) {
        final SQLiteDatabase database = openDatabase();

        try {
            CupboardFactory.cupboard().withDatabase(database).delete(LaunchableItem.class,
                    "mPackageName = ?", packageName);
        } finally {
            closeDatabase(database);
        }
    }
}
