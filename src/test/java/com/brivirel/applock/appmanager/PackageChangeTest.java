/*
 * Package broadcasts are fed to PackageChangeBroadcastReceiver by hand through deliver. deliver
 * then runs the service the receiver started and waits until that service stops itself for this
 * start. listed reads the same query the main list uses, so assertions see what the screen would
 * show. The update sequence runs with the server stopped, to show that stored lock, system and
 * category data survive a replace. The locale test sends a real broadcast and runs the relabelling
 * service it starts.
 */
package com.brivirel.applock.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.brivirel.applock.Host;
import com.brivirel.applock.category.AppCategory;
import com.brivirel.applock.database.AppItemDaoImpl;
import com.brivirel.applock.database.LaunchableItemDaoImpl;
import com.brivirel.applock.database.LockableAppDaoImpl;
import com.brivirel.applock.model.AppItem;
import com.brivirel.applock.model.LaunchableItem;
import com.brivirel.applock.tool.PackageChangeBroadcastReceiver;
import com.brivirel.applock.tool.PackageHandleIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import localserver.CategorizationServer;

/**
 * Installing, updating and removing an app reach the tables, lock rows and categories
 * through the package broadcast receiver and its service; a locale change relabels the apps.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageChangeTest {

    /**
     * The package the server categorizes as GAMES in these tests.
     */
    private static final String GAME = "com.king.candycrushsaga";

    /**
     * Start ids handed to the service; static, so ids keep rising across deliver calls and across
     * tests in the same class loader.
     */
    private static int startIds;

    @Test
    public void installedUpdatedAndRemovedAppsFollowInTheList() throws Exception {
        Application app = Host.prepare();
        Apps.install(app, "org.example.notes", "Notes");
        CategorizationServer server = Apps.startServer(app);
        try {
            Apps.firstLaunch(app);
            // Null makes the first deliver build and create the service; later calls reuse it,
            // like a running service getting more starts.
            ServiceController<PackageHandleIntentService> service = null;

            Apps.install(app, GAME, "Candy");
            service = deliver(app, Apps.packageIntent(Intent.ACTION_PACKAGE_ADDED, GAME), service);
            // The service categorizes in the background, so the wait covers both the listing and
            // the category.
            Apps.waitFor(() -> listed(GAME) != null && listed(GAME).getCategory() == AppCategory.GAMES);
            // A newly installed app starts unlocked.
            assertFalse(listed(GAME).isLockable());

            // The lock flag and system flag are set here so the update below can show that both
            // are kept.
            new LockableAppDaoImpl().setLockableByPackage(GAME, true);
            AppItem stored = new AppItemDaoImpl().findByPackage(GAME);
            stored.setIsSystem(true);
            new AppItemDaoImpl().save(stored);
            server.stop(); // an update keeps the stored rows, even offline
            // REMOVED and ADDED with EXTRA_REPLACING, then REPLACED, is the order the system sends
            // for an update; none of the three may drop the stored rows.
            deliver(app, Apps.packageIntent(Intent.ACTION_PACKAGE_REMOVED, GAME)
                    .putExtra(Intent.EXTRA_REPLACING, true), service);
            deliver(app, Apps.packageIntent(Intent.ACTION_PACKAGE_ADDED, GAME)
                    .putExtra(Intent.EXTRA_REPLACING, true), service);
            deliver(app, Apps.packageIntent(Intent.ACTION_PACKAGE_REPLACED, GAME), service);
            // The category stays GAMES with the server stopped, so it comes from the stored row,
            // not a new request.
            Apps.waitFor(() -> listed(GAME) != null && listed(GAME).getCategory() == AppCategory.GAMES);
            assertTrue(listed(GAME).isLockable());
            assertTrue(new AppItemDaoImpl().findByPackage(GAME).isSystem());
            assertEquals("Candy", listed(GAME).getNameOrAppName());

            // the host's package manager fails a query for an uninstalled package, so the removal
            // takes the app's activity away and leaves the package
            shadowOf(app.getPackageManager()).removeActivity(new ComponentName(GAME, GAME + ".Main"));
            // Without EXTRA_REPLACING this is a real removal.
            deliver(app, Apps.packageIntent(Intent.ACTION_PACKAGE_REMOVED, GAME), service);
            // The item row goes first; the list query must then leave the app out too.
            Apps.waitFor(() -> new AppItemDaoImpl().findByPackage(GAME) == null);
            assertNull(listed(GAME));
        } finally {
            server.stop();
        }
    }

    @Test
    public void localeChangeRelabelsTheApps() throws Exception {
        Application app = Host.prepare();
        // The server is needed only for first launch; relabelling does not call it.
        Apps.install(app, GAME, "Candy");
        CategorizationServer server = Apps.startServer(app);
        try {
            Apps.firstLaunch(app);
        } finally {
            server.stop();
        }
        // The same package comes back with a new label, as a locale change would show.
        shadowOf(app.getPackageManager()).removePackage(GAME);
        Apps.install(app, GAME, "Bonbons");

        // Cleared so the next started service read is the one this broadcast starts.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Idling delivers the broadcast to the registered receiver, which starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocaleChangeHandleIntentService.class.getName(), started.getComponent().getClassName());
        // Start id 1 and no wait for stopSelf; the waits below watch the tables instead.
        Robolectric.buildService(LocaleChangeHandleIntentService.class, started).create().startCommand(0, 1);

        // Both the item table and the list's name must pick up the new label.
        Apps.waitFor(() -> "Bonbons".equals(new AppItemDaoImpl().findByPackage(GAME).getAppName()));
        Apps.waitFor(() -> "Bonbons".equals(listed(GAME).getName()));
    }

    /** Sends the broadcast and hands the service the intent the receiver started, as Android does. */
    private static ServiceController<PackageHandleIntentService> deliver(Application app, Intent broadcast,
            ServiceController<PackageHandleIntentService> service) throws Exception {
        // Without clearing, getNextStartedService could return an earlier broadcast's start.
        shadowOf(app).clearStartedServices();
        // the host drops the manifest filter's package scheme, so the receiver the manifest
        // registers for the action gets the broadcast directly
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // Only receivers of the receiver class that list this action are called; any other
            // receiver for the action is skipped.
            if (receiver.intentFilter.hasAction(broadcast.getAction())
                    && receiver.broadcastReceiver instanceof PackageChangeBroadcastReceiver) {
                receiver.broadcastReceiver.onReceive(app, broadcast);
            }
        }
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PackageHandleIntentService.class.getName(), started.getComponent().getClassName());
        // The service is created once and then gets each start in turn.
        if (service == null) {
            service = Robolectric.buildService(PackageHandleIntentService.class, started).create();
        }
        // Pre-increment, so the first id is 1 and ids never repeat.
        final int startId = ++startIds;
        service.withIntent(started).startCommand(0, startId);
        final PackageHandleIntentService running = service.get();
        // The service stops itself with the last start id once that start's work is done; rising
        // ids keep an earlier stop from matching.
        Apps.waitFor(() -> shadowOf(running).getStopSelfId() == startId);
        return service;
    }

    /** The app's row as the main list loads it, or null when the list leaves it out. */
    private static LaunchableItem listed(String pkg) {
        // The first row with the package wins; the boolean arguments are those the main list
        // passes.
        for (LaunchableItem item : new LaunchableItemDaoImpl().queryLaunchables(false, true)) {
            if (pkg.equals(item.getPackageName())) {
                return item;
            }
        }
        return null;
    }
}
