/*
 * Tests of each DAO on the database the Application sets up under Robolectric, with DAOs built
 * fresh in every test. The tables are shared between DAOs. LockableAppDao takes names from AppItem
 * rows and categories from CategorizedApp rows, so those rows are written before the lockable rows
 * are read. Lock changes are checked one row at a time, by category, and for all visible rows.
 */
package com.brivirel.applock.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivirel.applock.category.AppCategory;
import com.brivirel.applock.lock.switches.SwitchType;
import com.brivirel.applock.model.AppItem;
import com.brivirel.applock.model.CategorizedApp;
import com.brivirel.applock.model.LockableApp;
import com.brivirel.applock.model.LockableSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The DAOs over the database and Cupboard set up by the Application.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @Test
    public void appItemsAreSavedFoundAndDeleted() {
        AppItemDao dao = new AppItemDaoImpl();
        dao.saveAll(Arrays.asList(new AppItem("com.a", "A", false), new AppItem("com.b", "B", true)));

        assertEquals("B", dao.findByPackage("com.b").getAppName());
        // Deleting by package removes only that row, and findByPackage then returns null.
        dao.deleteByPackage("com.b");
        assertNull(dao.findByPackage("com.b"));
        dao.deleteAll();
        assertTrue(dao.getAll().isEmpty());
    }

    @Test
    public void lockableAppsJoinTheirNamesAndFollowLockChanges() {
        // Names and categories are stored first because lockable rows are joined with them.
        new AppItemDaoImpl().saveAll(Arrays.asList(new AppItem("com.a", "Alpha", false), new AppItem("com.b", "Beta", false)));
        new CategorizedAppDaoImpl().saveAll(Arrays.asList(new CategorizedApp("com.a", AppCategory.GAMES),
                new CategorizedApp("com.b", AppCategory.SOCIAL)));
        LockableAppDao dao = new LockableAppDaoImpl();
        // com.c has no name or category row and is hidden on the UI, yet lockable.
        LockableApp hidden = new LockableApp("com.c");
        hidden.setHiddenOnUi(true);
        hidden.setLockable(true);
        dao.saveAll(Arrays.asList(new LockableApp("com.a"), new LockableApp("com.b"), hidden));

        List<LockableApp> all = dao.getAll();
        // The hidden row is left out of getAll, so two of the three saved rows come back, with
        // "Alpha" first.
        assertEquals(2, all.size());
        assertEquals("Alpha", all.get(0).getAppName());

        dao.setLockableByPackage("com.a", true);
        assertTrue(dao.findByPackageName("com.a").isLockable());
        // The category lookup goes through the categorized table, where com.b is SOCIAL.
        dao.setLockableByCategory(AppCategory.SOCIAL, true);
        assertTrue(dao.findByPackageName("com.b").isLockable());

        // Only visible rows are changed, so hidden com.c stays locked.
        dao.setLockableWhereVisible(false);
        assertFalse(dao.findByPackageName("com.a").isLockable());
        assertFalse(dao.findByPackageName("com.b").isLockable());
        assertTrue(dao.findByPackageName("com.c").isLockable());
    }

    @Test
    public void switchesAreLockedOneByOneOrAllTogether() {
        LockableSwitchDao dao = new LockableSwitchDaoImpl();
        dao.saveAll(Arrays.asList(new LockableSwitch(SwitchType.WIFI), new LockableSwitch(SwitchType.SYNC)));

        dao.setLockableBySwitchType(SwitchType.SYNC, true);
        // The expected list assumes getAll returns the switches in save order, WIFI then SYNC.
        assertEquals(Arrays.asList(false, true), lockable(dao.getAll()));
        dao.setAllLockable(true);
        assertEquals(Arrays.asList(true, true), lockable(dao.getAll()));
    }

    @Test
    public void categorizedAppsAreFoundAndDeletedByPackage() {
        CategorizedAppDao dao = new CategorizedAppDaoImpl();
        dao.saveAll(Arrays.asList(new CategorizedApp("com.a", AppCategory.GAMES)));

        // hasPackage tells whether a category row exists; it is false again after deletePackage.
        assertTrue(dao.hasPackage("com.a"));
        assertEquals(AppCategory.GAMES, dao.getAll().get(0).getCategory());
        dao.deletePackage("com.a");
        assertFalse(dao.hasPackage("com.a"));
    }

    /**
     * Turns the switches into their lock flags, in list order.
     */
    private static List<Boolean> lockable(List<LockableSwitch> switches) {
        Boolean[] result = new Boolean[switches.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = switches.get(i).isLockable();
        }
        return Arrays.asList(result);
    }
}
