/*
 * Persistence contract for per-package category rows, written in batches and tested for or removed
 * by package name.
 */
package com.brivirel.applock.database;

import com.brivirel.applock.model.CategorizedApp;

import java.util.List;

public interface CategorizedAppDao {

    void saveAll(List<CategorizedApp> categorized);

    // query

    boolean hasPackage(String packageName);

    List<CategorizedApp> getAll();

    // delete

    void deletePackage(String packageName);

}
