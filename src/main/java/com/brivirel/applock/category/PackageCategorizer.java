/*
 * Keeps the CategorizedApp table in step with installed apps by asking the categorization API for
 * categories and writing the answers to the database. Three entry points start a request: a
 * package broadcast (handlePackageChange), a sweep of the AppItem table (categorizeInstalledApps)
 * and a map of launchables (categorizeLaunchables). Each success callback goes to saveCategories,
 * which does its database work on a Bolts background task, and each failure callback is empty, so
 * a package keeps its INITIAL row or no row until a later sweep picks it up. The
 * categorization-ready preference links the parts: a new install clears it, and the next non-empty
 * save sets it and posts PinChangedEvent.
 */
package com.brivirel.applock.category;

import bolts.Task;

import android.content.Intent;
import android.net.Uri;

import com.brivirel.applock.database.AppItemDao;
import com.brivirel.applock.database.AppItemDaoImpl;
import com.brivirel.applock.database.CategorizedAppDao;
import com.brivirel.applock.database.CategorizedAppDaoImpl;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.event.PinChangedEvent;
import com.brivirel.applock.prefs.AppPreferences;
import com.brivirel.applock.model.AppItem;
import com.brivirel.applock.model.CategorizedApp;
import com.brivirel.applock.model.LaunchableItem;
import com.brivirel.applock.network.ApiClient;
import com.brivirel.applock.network.PackagesData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class PackageCategorizer {
    /**
     * Returns early when the package already has a row, so a re-add never overwrites a known
     * category. Otherwise it sends a one-element request; a single result for a package without a
     * row is then inserted as it is by saveCategories.
     */
    private static void categorizePackage(final String packageName) {
        CategorizedAppDao dao = new CategorizedAppDaoImpl();
        if (dao.hasPackage(packageName)) {
            return;
        }

        final List<String> packages = new ArrayList<>(1);
        packages.add(packageName);
        final PackagesData packagesData = new PackagesData(packages);
        ApiClient apiClient = ApiClient.getInstance();
        apiClient.getCategorizationApi().getCategories(packagesData.getEncoded(), new Callback<List<CategorizedApp>>() {
            @Override
            public void success(List<CategorizedApp> categories, Response response) {
                saveCategories(categories);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Removes package data from the database by app package
     *
     * @param packageName app package
     */
    private static void removePackage(String packageName) {
        CategorizedAppDao categorizedAppDao = new CategorizedAppDaoImpl();
        categorizedAppDao.deletePackage(packageName);

        InstanceHolder.getInstance().post(new PinChangedEvent());
    }

    /**
     * The scheme-specific part of a package broadcast's data URI is the package name, e.g.
     * package:com.example gives com.example. Example: an app update sends REMOVED with
     * replacing=true, which is skipped, then ADDED with replacing=true, which does nothing when a
     * row exists and otherwise clears the flag and requests one category.
     */
    public static void handlePackageChange(Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        String packageName = data.getSchemeSpecificPart();

        Timber.d("handlePackageChange %s", action);

        // Clearing the ready flag lets the next non-empty save set it again and send
        // PinChangedEvent. An update (flagged as replacing) keeps the stored row: its removal
        // deletes nothing, and its addition asks only for a package without a row.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                && !(replacing && new CategorizedAppDaoImpl().hasPackage(packageName))) {
            // force invalidate status
            AppPreferences.getInstance().setCategorizationReady(false);

            // add package to DB and categorize
            categorizePackage(packageName);
        } else if ((Intent.ACTION_PACKAGE_REMOVED.equals(action) ||
                Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action)) && !replacing) {
            // remove package from DB by name
            removePackage(packageName);
        }
    }

    /**
     * Requests categories for every AppItem whose package has no CategorizedApp row or only an
     * INITIAL one. When all are already categorized, no request is sent.
     */
    public static void categorizeInstalledApps() {
        CategorizedAppDao categorizedAppDao = new CategorizedAppDaoImpl();
        List<CategorizedApp> categorized = categorizedAppDao.getAll();

        AppItemDao appTable = new AppItemDaoImpl();
        List<AppItem> appsToCategorize = appTable.getAll();

        // remove already categorized packages
        CategorizedApp compared = new CategorizedApp();
        for (Iterator<AppItem> i = appsToCategorize.iterator(); i.hasNext(); ) {
            AppItem item = i.next();
            compared.setPackageName(item.getPackageName());

            // indexOf relies on CategorizedApp.equals, so a stored row is found only if that
            // equals matches on the package name set on the probe. Example: stored {a: GAMES, b:
            // INITIAL} and apps {a, b, c}: a is dropped, while b and c are requested.
            int position = categorized.indexOf(compared);
            if (position != -1 && !categorized.get(position).getCategory().equals(AppCategory.INITIAL)) {
                // remove the found package from request list
                i.remove();
            }
        }

        // prepare remaining app packages for request
        if (appsToCategorize.size() > 0) {
            List<String> packages = new ArrayList<>(appsToCategorize.size());
            for (AppItem item : appsToCategorize) {
                packages.add(item.getPackageName());
            }

            final PackagesData packagesData = new PackagesData(packages);
            ApiClient apiClient = ApiClient.getInstance();
            apiClient.getCategorizationApi().getCategories(packagesData.getEncoded(), new Callback<List<CategorizedApp>>() {
                @Override
                public void success(List<CategorizedApp> categories, Response response) {
                    saveCategories(categories);
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    /**
     * Only the map's keys are used. Writing an INITIAL row for each before the request lets
     * queryLaunchables' inner join on CategorizedApp return these packages before the server
     * answers. The saveAll runs on the caller's thread.
     */
    public static void categorizeLaunchables(HashMap<String, LaunchableItem> data) {
        // initialize cache with initial categories
        final Set<String> packageNames = data.keySet();
        List<CategorizedApp> initials = new ArrayList<>();
        for (String packageName : packageNames) {
            initials.add(new CategorizedApp(packageName, AppCategory.INITIAL));
        }

        CategorizedAppDao categorizedAppDao = new CategorizedAppDaoImpl();
        categorizedAppDao.saveAll(initials);

        // request categories
        final PackagesData packagesData = new PackagesData(new ArrayList<>(packageNames));
        ApiClient apiClient = ApiClient.getInstance();
        apiClient.getCategorizationApi().getCategories(packagesData.getEncoded(), new Callback<List<CategorizedApp>>() {
            @Override
            public void success(List<CategorizedApp> categories, Response response) {
                saveCategories(categories);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Saves all categories to DB
     *
     * @param categories categorized apps received from the server
     */
    private static void saveCategories(final List<CategorizedApp> categories) {
        // The returned Task is not kept, so an exception thrown inside call() stays in that Task
        // instead of reaching the Retrofit callback thread.
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (categories == null || categories.isEmpty()) {
                    return null;
                }
                Timber.d("add categorized %s", categories.toString());

                // remove our app package from the list
                final int ourPkgNameIndex = categories.indexOf(new CategorizedApp("com.brivirel.applock", AppCategory.PRODUCTIVITY));
                if (ourPkgNameIndex != -1) {
                    categories.remove(ourPkgNameIndex);
                }

                CategorizedAppDao categorizedAppDao = new CategorizedAppDaoImpl();

                // if has categorized data
                if (categories.size() > 0) {
                    // A single result whose package has no row yet is written as it is; any other
                    // answer takes the ids of the stored rows below.
                    if (categories.size() == 1 && !categorizedAppDao.hasPackage(categories.get(0).getPackageName())) {
                        categorizedAppDao.saveAll(categories);
                    } else {
                        // first step: pull all saved IDs positions
                        CategorizedApp compared = new CategorizedApp();
                        List<CategorizedApp> saved = categorizedAppDao.getAll();
                        for (CategorizedApp item : categories) {
                            compared.setPackageName(item.getPackageName());

                            final int position = saved.indexOf(compared);
                            if (position != -1) {
                                // second step: copy received values to existing items
                                item.setId(saved.get(position).getId());
                            }
                        }

                        categorizedAppDao.saveAll(categories);
                    }

                    AppPreferences appPreferences = AppPreferences.getInstance();
                    // Only the first non-empty save after the flag was cleared posts
                    // PinChangedEvent; later saves while the flag is set post nothing.
                    if (!appPreferences.isCategorizationReady()) {
                        // categorization is ready
                        appPreferences.setCategorizationReady(true);

                        InstanceHolder.getInstance().post(new PinChangedEvent());
                    }
                }

                return null;
            }
        });
    }
}
