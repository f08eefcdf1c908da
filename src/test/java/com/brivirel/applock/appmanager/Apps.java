/*
 * Helpers shared by the Robolectric tests. install makes a package launchable in the shadow
 * package manager. startServer brings up the local categorization server on the port taken from
 * the app's configured URL. waitFor drives the main looper while polling a condition. firstLaunch
 * chains the first-launch init with waitFor, so callers must start the server first, or
 * categorization never becomes ready and the wait fails after about ten seconds.
 */
package com.brivirel.applock.appmanager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.brivirel.applock.R;
import com.brivirel.applock.activity.FirstLaunchChecker;
import com.brivirel.applock.prefs.AppPreferences;

import java.util.concurrent.Callable;

import localserver.CategorizationServer;

/**
 * Test set-up: apps installed on the host device with a launcher activity, the categorization
 * server on the port the app is set to call, and waiting for the app's background work.
 */
public final class Apps {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private Apps() {
    }

    /** Installs a package whose launcher activity is named pkg + ".Main" and labelled label. */
    public static void install(Context context, String pkg, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        // installPackage alone only makes the package known; the activity and its MAIN/LAUNCHER
        // filter below are what put it into launcher queries.
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo activity = shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        // The activity carries the same label as the application, so either lookup gives the same
        // name.
        activity.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Runs the first launch set-up to its end, categories included (the server must run). */
    public static void firstLaunch(Context context) throws Exception {
        new FirstLaunchChecker(context).firstLaunchInit();
        final AppPreferences prefs = AppPreferences.getInstance();
        // Both flags are needed, because init can end before the categories have arrived.
        waitFor(() -> prefs.isAppInitEnded() && prefs.isCategorizationReady());
    }

    /** A package broadcast as the system sends it. */
    public static Intent packageIntent(String action, String pkg) {
        // The data URI has the form "package:<pkg>" with no fragment, the shape of a system
        // package broadcast.
        return new Intent(action, Uri.fromParts("package", pkg, null));
    }

    /** Starts the categorization server on the port of R.string.categorization_api_url. */
    public static CategorizationServer startServer(Context context) {
        // The port is parsed from the URL resource, so the server listens where the app sends its
        // requests; a URL without an explicit port would give -1 here.
        return CategorizationServer.start(Uri.parse(context.getString(R.string.categorization_api_url)).getPort());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each of the 400 rounds idles the main looper before reading the condition, so posted
        // callbacks run first; 400 sleeps of 25 ms make the ten-second limit.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        // fail throws an AssertionError, which ends the test with this message.
        fail("the app's background work did not finish");
    }
}
