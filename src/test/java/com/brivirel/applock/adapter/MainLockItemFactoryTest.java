/*
 * Checks how MainLockItemFactory groups stored apps into the categorized lock list. The store
 * helper writes each app to four tables: app item, category, lockable entry, and a launchable Main
 * activity carrying the same name. With categorization marked ready, apps still in
 * AppCategory.INITIAL must join the UNKNOWN ones in the last group, sorted by name. The group just
 * before it must be the games group.
 */
package com.brivirel.applock.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brivirel.applock.Host;
import com.brivirel.applock.adapter.mainlocksupport.ListItem;
import com.brivirel.applock.adapter.mainlocksupport.MainLockItemFactory;
import com.brivirel.applock.adapter.mainlocksupport.RowType;
import com.brivirel.applock.category.AppCategory;
import com.brivirel.applock.database.AppItemDaoImpl;
import com.brivirel.applock.database.CategorizedAppDaoImpl;
import com.brivirel.applock.database.LaunchableItemDaoImpl;
import com.brivirel.applock.database.LockableAppDaoImpl;
import com.brivirel.applock.model.AppItem;
import com.brivirel.applock.model.CategorizedApp;
import com.brivirel.applock.model.LaunchableItem;
import com.brivirel.applock.model.LockableApp;
import com.brivirel.applock.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The categorized list's grouping rules over stored apps.
 */
@RunWith(RobolectricTestRunner.class)
public class MainLockItemFactoryTest {

    @Test
    public void appsStillWaitingJoinTheUnknownOnesUnderOtherSortedByName() {
        Application app = Host.prepare();
        // "Zed" comes first in insertion and package order but must end last by name, so the
        // expected order Bee, Zed proves sorting by name.
        store("com.a", "Zed", AppCategory.INITIAL);
        store("com.b", "Bee", AppCategory.UNKNOWN);
        store("com.c", "Cards", AppCategory.GAMES);
        // Marks categorization ready before the list is built; this test covers only the ready
        // case.
        AppPreferences.getInstance().setCategorizationReady(true);

        List<ListItem> items = new MainLockItemFactory(app).buildLockList();
        ListItem last = items.get(items.size() - 1);
        assertEquals(RowType.GROUP, last.getType());
        // The group title is the string of UNKNOWN's nameResId, so INITIAL apps get no group of
        // their own.
        assertEquals(app.getString(AppCategory.UNKNOWN.nameResId), last.getName());
        assertEquals(Arrays.asList("Bee", "Zed"), names(last.getChildren()));
        // "Games" is compared as a literal, so this check depends on the default resource strings.
        assertEquals("Games", items.get(items.size() - 2).getName());
    }

    /**
     * Writes one app to all four stores. The launchable item gets the same name as the app item,
     * so either name gives the same sort.
     */
    private static void store(String pkg, String name, AppCategory category) {
        new AppItemDaoImpl().save(new AppItem(pkg, name, false));
        new CategorizedAppDaoImpl().saveAll(Arrays.asList(new CategorizedApp(pkg, category)));
        new LockableAppDaoImpl().save(new LockableApp(pkg));
        LaunchableItem launchable = new LaunchableItem(pkg, pkg + ".Main", false);
        launchable.setName(name);
        new LaunchableItemDaoImpl().saveAll(Arrays.asList(launchable));
    }

    /**
     * Keeps the items' order, so comparing the lists checks the sorting too.
     */
    private static List<String> names(List<ListItem> items) {
        List<String> names = new ArrayList<>();
        for (ListItem item : items) {
            names.add(item.getName());
        }
        return names;
    }
}
