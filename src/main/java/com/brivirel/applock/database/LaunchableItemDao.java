/*
 * Contract for launchable rows: a sorted, optionally filtered join for display, plus batch reads
 * and writes and deletion by package.
 */
package com.brivirel.applock.database;

import com.brivirel.applock.model.LaunchableItem;

import java.util.List;

public interface LaunchableItemDao {

    List<LaunchableItem> queryLaunchables(final boolean showByCategory, final boolean hideHiddenApps);

    // query

    List<LaunchableItem> getAll();

    // save

    void saveAll(List<LaunchableItem> items);

    // delete

    void deleteByPackage(String packageName);

}
