/*
 * Tests of first-launch setup on a fresh application from Host.prepare, with fake apps installed
 * through Apps and results read back from the DAO tables. The first test answers categorization in
 * the same run because the server starts before init. The second runs init with no server, checks
 * that the rows stay at INITIAL, then starts the server and calls onRepeatLaunch on a new checker,
 * showing that categories are fetched later for what is still uncategorized.
 */
package com.brivirel.applock.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brivirel.applock.Host;
import com.brivirel.applock.activity.FirstLaunchChecker;
import com.brivirel.applock.category.AppCategory;
import com.brivirel.applock.database.AppItemDaoImpl;
import com.brivirel.applock.database.CategorizedAppDaoImpl;
import com.brivirel.applock.database.LaunchableItemDaoImpl;
import com.brivirel.applock.database.LockableAppDaoImpl;
import com.brivirel.applock.database.LockableSwitchDaoImpl;
import com.brivirel.applock.model.CategorizedApp;
import com.brivirel.applock.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import localserver.CategorizationServer;

/**
 * The first launch stores the launchable apps and their tables, asks the server for their
 * categories and ends init; a repeat launch asks again for what is still uncategorized.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    /**
     * The server starts before firstLaunchInit, so the categorization request is answered during
     * init.
     */
    @Test
    public void firstLaunchStoresAppsAndCategories() throws Exception {
        Application app = Host.prepare();
        Apps.install(app, "com.king.candycrushsaga", "Candy");
        Apps.install(app, "org.example.notes", "Notes");
        CategorizationServer server = Apps.startServer(app);
        try {
            FirstLaunchChecker checker = new FirstLaunchChecker(app);
            // isFirstLaunch is true before init and false after it, so init is what clears the
            // flag.
            assertTrue(checker.isFirstLaunch());
            checker.firstLaunchInit();
            final AppPreferences prefs = AppPreferences.getInstance();
            Apps.waitFor(() -> prefs.isAppInitEnded() && prefs.isCategorizationReady());

            assertFalse(checker.isFirstLaunch());
            assertEquals("Candy", new AppItemDaoImpl().findByPackage("com.king.candycrushsaga").getAppName());
            assertNotNull(new LockableAppDaoImpl().findByPackageName("org.example.notes"));
            // At least the two installed apps must be listed; the check leaves room for extra
            // launchable rows.
            assertTrue(new LaunchableItemDaoImpl().getAll().size() >= 2);
            assertFalse(new LockableSwitchDaoImpl().getAll().isEmpty());
            Map<String, AppCategory> categories = categories();
            assertEquals(AppCategory.GAMES, categories.get("com.king.candycrushsaga"));
            // UNKNOWN is an answered category, unlike INITIAL, which marks a row still waiting for
            // an answer.
            assertEquals(AppCategory.UNKNOWN, categories.get("org.example.notes"));
            // the answer for this app itself is dropped, so it stays a placeholder
            assertEquals(AppCategory.INITIAL, categories.get("com.brivirel.applock"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void repeatLaunchAsksAgainForUncategorizedApps() throws Exception {
        Application app = Host.prepare();
        // one app besides this one, whose own answer is dropped: a single answer is left
        Apps.install(app, "com.king.candycrushsaga", "Candy");
        final AppPreferences prefs = AppPreferences.getInstance();
        // the server cannot be reached on the first launch
        new FirstLaunchChecker(app).firstLaunchInit();
        // Only init is awaited here; categorization cannot become ready while no server answers.
        Apps.waitFor(prefs::isAppInitEnded);
        // The row is stored, but with the placeholder category.
        assertEquals(AppCategory.INITIAL, categories().get("com.king.candycrushsaga"));
        assertFalse(prefs.isCategorizationReady());

        // The server starts only now, on the port the app calls.
        CategorizationServer server = Apps.startServer(app);
        try {
            // A new checker on a repeat launch asks again for the rows left at INITIAL.
            new FirstLaunchChecker(app).onRepeatLaunch();
            Apps.waitFor(prefs::isCategorizationReady);
            assertEquals(AppCategory.GAMES, categories().get("com.king.candycrushsaga"));
        } finally {
            server.stop();
        }
    }

    /**
     * Maps each stored row's package to its category; if a package had two rows, the last one read
     * would win.
     */
    private static Map<String, AppCategory> categories() {
        Map<String, AppCategory> result = new HashMap<>();
        for (CategorizedApp app : new CategorizedAppDaoImpl().getAll()) {
            result.put(app.getPackageName(), app.getCategory());
        }
        return result;
    }
}
