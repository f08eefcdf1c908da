/*
 * Tests of the main list in MainLockActivity. The tall-screen qualifier lays out every row as a
 * child of the RecyclerView, so rows and row see the whole list. prepare installs six apps and
 * runs first launch, with categories when the server runs or flat otherwise. It then sets the PIN
 * and the answer and builds the activity, optionally with accessibility off and the permission
 * service served. Taps are touch events at a view's center dispatched through the list, so the
 * list's item touch handling runs as for a finger. Lock state is checked in the DAO tables, and
 * the three-state mark in the row view.
 */
package com.brivirel.applock.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brivirel.applock.R;
import com.brivirel.applock.activity.DevActivity;
import com.brivirel.applock.activity.FirstLaunchChecker;
import com.brivirel.applock.activity.HelpActivity;
import com.brivirel.applock.activity.MainLockActivity;
import com.brivirel.applock.activity.SettingsActivity;
import com.brivirel.applock.appmanager.Apps;
import com.brivirel.applock.database.LockableAppDaoImpl;
import com.brivirel.applock.database.LockableSwitchDaoImpl;
import com.brivirel.applock.lock.switches.SwitchType;
import com.brivirel.applock.lockui.pin.PinManager;
import com.brivirel.applock.model.LockableSwitch;
import com.brivirel.applock.prefs.AppPreferences;
import com.brivirel.applock.view.ThreeStateCheckBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.CategorizationServer;

/**
 * The main list as MainLockActivity shows it once the PIN and the answer are set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AppLockFragmentTest {

    /**
     * CANDY and CLASH are the two apps the server puts under Games; SETTINGS is the system
     * settings package, which asks for confirmation before it is unlocked.
     */
    private static final String CANDY = "com.king.candycrushsaga";
    private static final String CLASH = "com.supercell.clashofclans";
    private static final String SETTINGS = "com.android.settings";

    private Application app;
    /**
     * Set by a test before prepare, which then turns accessibility off and serves the permission
     * service before the activity is built.
     */
    private boolean permissionService;
    /**
     * Kept in a field so tearDown stops it even when an assertion fails.
     */
    private CategorizationServer server;
    private MainLockActivity activity;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Installed apps, first-launch data (categorized when the server runs), PIN and answer set. */
    private void prepare(boolean categorized) throws Exception {
        Steps.prepare();
        app = RuntimeEnvironment.getApplication();
        Apps.install(app, "com.android.vending", "Play Store");
        Apps.install(app, SETTINGS, "Settings");
        Apps.install(app, "com.whatsapp", "Chat");
        Apps.install(app, CANDY, "Candy");
        Apps.install(app, CLASH, "Clash");
        Apps.install(app, "org.example.notes", "Notes");
        // With the server, firstLaunch waits for categories; without it, only the end of init is
        // awaited and the apps stay uncategorized.
        if (categorized) {
            server = Apps.startServer(app);
            Apps.firstLaunch(app);
        } else { // the server cannot be reached
            new FirstLaunchChecker(app).firstLaunchInit();
            Apps.waitFor(AppPreferences.getInstance()::isAppInitEnded);
        }
        if (permissionService) {
            Steps.setAccessibility(false);
            Steps.servePermissionService();
        }
        PinManager.getInstance().getPinStorage().savePasscode("1234");
        AppPreferences.getInstance().setSecretAnswer("answer");
        // setup takes the activity through create, start and resume; the idle that follows lets
        // the list load.
        activity = Robolectric.buildActivity(MainLockActivity.class).setup().get();
        Steps.idle();
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /** The names the list shows, top to bottom. */
    private List<String> rows() {
        // Idles first so pending list updates reach the child views before they are read.
        Steps.idle();
        List<String> names = new ArrayList<>();
        RecyclerView list = list();
        // Only laid-out children are read; the tall qualifier keeps every row laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString());
        }
        return names;
    }

    private View row(String name) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_app_name)).getText().toString())) {
                return row;
            }
        }
        // The failure message lists the rows that were shown.
        throw new AssertionError(name + " not shown in " + rows());
    }

    /** A finger's tap on the view, through the list's touch handling. */
    private void tap(View target) {
        RecyclerView list = list();
        int[] origin = new int[2];
        int[] at = new int[2];
        list.getLocationInWindow(origin);
        target.getLocationInWindow(at);
        // Coordinates are relative to the list, because it gets the event in its own space. For
        // example, a list at y 100 and a 60-pixel-high target at y 300 give y = 300 - 100 + 30 =
        // 230.
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN, well within the long-press timeout, so it counts as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Steps.idle();
    }

    private void tapName(String name) {
        tap(row(name).findViewById(R.id.tv_app_name));
    }

    private void tapMark(String name) {
        tap(row(name).findViewById(R.id.cb_lock));
    }

    private int mark(String name) {
        return ((ThreeStateCheckBox) row(name).findViewById(R.id.cb_lock)).getState();
    }

    private static boolean locked(String pkg) {
        // Reads the stored lock flag of the app's row.
        return new LockableAppDaoImpl().findByPackageName(pkg).isLockable();
    }

    private static boolean locked(SwitchType type) {
        // The first stored switch of that type decides; a type with no row fails the test.
        for (LockableSwitch lockable : new LockableSwitchDaoImpl().getAll()) {
            if (lockable.getSwitchType() == type) {
                return lockable.isLockable();
            }
        }
        throw new AssertionError(type + " not stored");
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void listIsFlatUntilCategorizedThenGroupedAndExpandable() throws Exception {
        prepare(false);
        List<String> flat = rows();
        // Only the first seven rows are checked in order; the apps below "Applications" are
        // checked by membership, with no category group yet.
        assertEquals(Arrays.asList("Advanced", "Play Store", "Settings", "Switch lock", "Wi-Fi", "Auto-sync",
                "Applications"), flat.subList(0, 7));
        assertTrue(flat.containsAll(Arrays.asList("Candy", "Chat", "Clash", "Notes")));
        assertFalse(flat.contains("Games"));

        server = Apps.startServer(app);
        new FirstLaunchChecker(app).onRepeatLaunch();
        // rows idles on each poll, so the list can reload once the categories arrive.
        Apps.waitFor(() -> rows().contains("Games"));
        assertEquals(Arrays.asList("Advanced", "Play Store", "Settings", "Communication", "Switch lock", "Wi-Fi",
                "Auto-sync", "Applications", "Games", "Other"), rows());

        // Tapping a category's name expands it, and its apps follow it before "Other".
        tapName("Games");
        List<String> expanded = rows();
        assertEquals(Arrays.asList("Games", "Candy", "Clash", "Other"),
                expanded.subList(expanded.indexOf("Games"), expanded.size()));
    }

    @Test
    public void tapOnAnAppLocksAndUnlocksIt() throws Exception {
        prepare(true);
        tapName("Games");
        tapName("Candy");
        // The lock write can land after the tap returns, so the table is polled.
        Apps.waitFor(() -> locked(CANDY));
        // STATE_ALL is the mark of a locked app.
        assertEquals(ThreeStateCheckBox.STATE_ALL, mark("Candy"));
        assertFalse(locked(CLASH));

        tapName("Candy");
        Apps.waitFor(() -> !locked(CANDY));
        assertEquals(ThreeStateCheckBox.STATE_NONE, mark("Candy"));
    }

    @Test
    public void categoryMarkUnlocksAndLocksTheWholeCategory() throws Exception {
        prepare(true);
        tapName("Games");
        tapName("Candy");
        tapName("Clash");
        Apps.waitFor(() -> locked(CANDY) && locked(CLASH));
        assertEquals(ThreeStateCheckBox.STATE_ALL, mark("Games"));

        // All apps in the category are locked, so tapping its mark unlocks them all; the second
        // tap locks them all again.
        tapMark("Games");
        Apps.waitFor(() -> !locked(CANDY) && !locked(CLASH));
        assertEquals(ThreeStateCheckBox.STATE_NONE, mark("Candy"));

        tapMark("Games");
        Apps.waitFor(() -> locked(CANDY) && locked(CLASH));
        assertEquals(ThreeStateCheckBox.STATE_ALL, mark("Clash"));
    }

    @Test
    public void tapOnASwitchLocksIt() throws Exception {
        prepare(true);
        tapName("Wi-Fi");
        // Read without waiting: the switch write has landed by the time the tap's idle ends.
        assertTrue(locked(SwitchType.WIFI));
        assertEquals(ThreeStateCheckBox.STATE_ALL, mark("Wi-Fi"));
        assertFalse(locked(SwitchType.SYNC));
    }

    @Test
    public void searchShowsMatchingAppsAndClearingRestoresGroups() throws Exception {
        prepare(true);
        MenuItem search = menu().findItem(R.id.action_search);
        search.expandActionView();
        SearchView field = (SearchView) MenuItemCompat.getActionView(search);

        // Submit is false, so the list filters as the query is typed.
        field.setQuery("cla", false);
        assertEquals(Arrays.asList("Clash"), rows());
        field.setQuery("c", false);
        // "c" matches "Candy" and "Clash", so the match ignores case.
        assertTrue(rows().containsAll(Arrays.asList("Candy", "Chat", "Clash")));
        assertFalse(rows().contains("Notes"));

        // An empty query brings back the grouped list.
        field.setQuery("", false);
        assertTrue(rows().contains("Games"));
    }

    @Test
    public void unlockAllAfterConfirmUnlocksAppsAndSwitches() throws Exception {
        prepare(true);
        tapName("Games");
        tapName("Candy");
        tapName("Wi-Fi");
        Apps.waitFor(() -> locked(CANDY) && locked(SwitchType.WIFI));

        menu().performIdentifierAction(R.id.action_unlock_all_apps, 0);
        Steps.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Apps.waitFor(() -> !locked(CANDY) && !locked(SwitchType.WIFI));
        // The mark updates after the tables, so it is awaited on its own.
        Apps.waitFor(() -> mark("Candy") == ThreeStateCheckBox.STATE_NONE);
        assertEquals(ThreeStateCheckBox.STATE_NONE, mark("Wi-Fi"));
    }

    @Test
    public void menuOpensSettingsHelpAndDev() throws Exception {
        prepare(true);
        menu().performIdentifierAction(R.id.action_settings, 0);
        // Each call takes the next started activity, so the three menu actions are checked in
        // order.
        assertEquals(SettingsActivity.class.getName(), nextScreen());
        menu().performIdentifierAction(R.id.action_help, 0);
        assertEquals(HelpActivity.class.getName(), nextScreen());
        menu().performIdentifierAction(R.id.action_dev, 0);
        assertEquals(DevActivity.class.getName(), nextScreen());
    }

    @Test
    public void tapsWaitForTheAccessibilityPermission() throws Exception {
        permissionService = true;
        prepare(true);
        tapName("Games");
        tapName("Candy");
        // With accessibility off, a tap on an app shows the permission dialog and locks nothing.
        assertEquals(app.getString(R.string.provide_all_permissions), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(locked(CANDY));

        Steps.setAccessibility(true);
        // Moves the main looper clock on two seconds, running anything posted with a delay in that
        // span, before tapping again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tapName("Candy");
        Apps.waitFor(() -> locked(CANDY));
    }

    @Test
    public void lockedSettingsAskBeforeUnlocking() throws Exception {
        prepare(true);
        tapName("Settings");
        Apps.waitFor(() -> locked(SETTINGS));

        tapName("Settings");
        // Unlocking the settings app asks first, and it stays locked until the dialog is
        // confirmed.
        assertEquals(app.getString(R.string.settings_unlock_desc), dialogMessage());
        assertTrue(locked(SETTINGS));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Apps.waitFor(() -> !locked(SETTINGS));
        assertEquals(ThreeStateCheckBox.STATE_NONE, mark("Settings"));

        MenuItem search = menu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("sett", false);
        Steps.idle();
        // The search row for the settings app shows the unlocked state too.
        assertEquals(ThreeStateCheckBox.STATE_NONE, mark("Settings"));
    }

    @Test
    public void settingsUnlockedInTheSearchIsUnlockedInTheGroupsToo() throws Exception {
        prepare(true);
        tapName("Settings");
        Apps.waitFor(() -> locked(SETTINGS));
        MenuItem search = menu().findItem(R.id.action_search);
        search.expandActionView();
        SearchView field = (SearchView) MenuItemCompat.getActionView(search);

        field.setQuery("sett", false);
        assertEquals(Arrays.asList("Settings"), rows());
        tapName("Settings");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Apps.waitFor(() -> !locked(SETTINGS));
        field.setQuery("", false);
        Steps.idle();
        // The unlock done in search shows in the grouped list, and a tap there locks it again.
        assertEquals(ThreeStateCheckBox.STATE_NONE, mark("Settings"));
        tapName("Settings");
        Apps.waitFor(() -> locked(SETTINGS));
    }

    private static String dialogMessage() {
        Steps.idle();
        // android.R.id.message is the view holding an AlertDialog's message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private String nextScreen() {
        Steps.idle();
        // getNextStartedActivity gives null when nothing was started, which would fail here with a
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void searchBeforeTheAppsAreLoadedWaitsForThem() {
        Steps.prepare();
        // First launch is marked done but no apps are stored, so the list is still loading when
        // the search runs.
        AppPreferences.getInstance().setFirstLaunch(false);
        PinManager.getInstance().getPinStorage().savePasscode("1234");
        AppPreferences.getInstance().setSecretAnswer("answer");
        activity = Robolectric.buildActivity(MainLockActivity.class).setup().get();
        Steps.idle();
        MenuItem search = menu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("cla", false);
        // The progress view stays visible while the search waits for the apps.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress1).getVisibility());
    }
}
