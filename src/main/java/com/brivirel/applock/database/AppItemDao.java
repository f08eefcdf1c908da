/*
 * Persistence contract for AppItem rows, saved singly or in batches and looked up or deleted by
 * package name. Extending BaseColumns brings in the standard _id column name constant.
 */
package com.brivirel.applock.database;

import android.provider.BaseColumns;

import com.brivirel.applock.model.AppItem;

import java.util.List;

public interface AppItemDao extends BaseColumns {

    void save(AppItem app);

    void saveAll(List<AppItem> apps);

    // query

    AppItem findByPackage(String packageName);

    List<AppItem> getAll();

    // delete

    void deleteByPackage(String packageName);

    void deleteAll();

}
