/*
 * Drives the lock dialog that appears over a locked package, using Robolectric. Each test starts a
 * fresh lock core service, reports BANK's main activity as being in front, and takes the newest
 * dialog from ShadowDialog. Results are read from the UI: whether the dialog still shows, the gray
 * bar colour, toolbar menu items and started intents. They are also read from the stored
 * LockableApp row, whose wasUnlocked flag is what separates a real unlock from a dialog that only
 * closed. setUp must run before lockBank, and the fingerprint set-up must run before lockBank too,
 * because the fingerprint menu item is checked as soon as the dialog shows.
 */
package com.brivirel.applock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.brivirel.applock.R;
import com.brivirel.applock.appmanager.Apps;
import com.brivirel.applock.database.AppItemDaoImpl;
import com.brivirel.applock.database.LockableAppDaoImpl;
import com.brivirel.applock.event.FlagEvent;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.lock.LockCoreBackgroundService;
import com.brivirel.applock.lock.LockHost;
import com.brivirel.applock.model.AppItem;
import com.brivirel.applock.model.LockableApp;
import com.brivirel.applock.prefs.AppPreferences;
import com.brivirel.applock.tool.AppIconImageDownloader;
import com.brivirel.applock.tool.ThumbnailLoader;
import com.brivirel.applock.util.ColorUtils;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The lock screen over a locked app.
 */
@RunWith(RobolectricTestRunner.class)
public class LockDialogTest {

    /**
     * Package every test locks: it is passed to LockHost.app, reported as the foreground package,
     * and looked up to read the unlock flag.
     */
    private static final String BANK = "com.example.bank";

    /**
     * Application returned by LockHost.prepare; used for resources, package-manager and
     * fingerprint shadows, started-activity checks and broadcasts.
     */
    private Application app;

    @Before
    public void setUp() {
        app = LockHost.prepare();
        LockHost.app(BANK, true);
    }

    /**
     * Reports "com.example.bank.Main" to a new core service, passing 13 as LockHost.appear takes
     * it. The lock must answer at once with a LockDialog. The newest dialog is cast and asserted
     * showing before any test touches it, so a different dialog type fails here with a
     * ClassCastException.
     */
    private LockDialog lockBank() {
        LockCoreBackgroundService core = LockHost.startCore(app);
        LockHost.appear(core, 13, BANK, "com.example.bank.Main");
        LockDialog dialog = (LockDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Reads the flag from the database rather than the dialog, so a dialog closed by the exit key
     * or by screen off can be told apart from a genuine unlock.
     */
    private boolean bankUnlocked() {
        return new LockableAppDaoImpl().findByPackageName(BANK).isWasUnlocked();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so nothing LockHost started carries into
        // the next test.
        LockHost.stop();
    }

    @Test
    public void wrongPinShakesAndRightPinUnlocks() {
        LockDialog dialog = lockBank();

        // "2468" is any PIN other than LockHost.PIN. A wrong entry must keep the dialog up, tint
        // the gray bar with R.color.wrong_pin and store no unlock.
        LockHost.press(dialog.getWindow().getDecorView(), "2468");
        assertTrue(dialog.isShowing());
        assertEquals(ColorUtils.getColor(app, R.color.wrong_pin),
                ((ColorDrawable) dialog.findViewById(R.id.pin_code_gray_bar).getBackground()).getColor());
        assertFalse(bankUnlocked());

        // The right PIN must both dismiss the dialog and record the unlock for BANK.
        LockHost.press(dialog.getWindow().getDecorView(), LockHost.PIN);
        assertFalse(dialog.isShowing());
        assertTrue(bankUnlocked());
    }

    @Test
    public void exitKeyGoesHome() {
        LockDialog dialog = lockBank();

        // The test treats key pin_code_button_10 as the exit key. The 200 ms idle lets delayed
        // main-looper work run before the home intent is read.
        dialog.findViewById(R.id.pin_code_button_10).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // If nothing was started this is null, and the next line throws a NullPointerException
        // rather than failing an assertion.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(dialog.isShowing());
        // Leaving for home closes the lock but must not count as an unlock.
        assertFalse(bankUnlocked());
    }

    /**
     * Makes the device report fingerprint hardware with one enrolled finger, turns on the app's
     * fingerprint preference, and enables accessibility through LockHost. It returns the shadow so
     * the test can fire a match later.
     */
    private ShadowFingerprintManager enrolledFinger() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        AppPreferences.getInstance().setFingerPrintReady(true);
        LockHost.enableAccessibility(app);
        return fingerprints;
    }

    @Test
    public void fingerprintUnlocks() {
        ShadowFingerprintManager fingerprints = enrolledFinger();
        LockDialog dialog = lockBank();
        Toolbar toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
        // The fingerprint action is visible only if the dialog saw the set-up above when it was
        // built.
        assertTrue(toolbar.getMenu().findItem(R.id.action_fingerprint).isVisible());

        // authenticationSucceeds hands the match to the dialog's callback; the 300 ms idle lets
        // the delayed dismissal run.
        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertFalse(dialog.isShowing());
        assertTrue(bankUnlocked());
    }

    @Test
    public void screenOffRightAfterFingerprintMatchKeepsAppLocked() {
        ShadowFingerprintManager fingerprints = enrolledFinger();
        LockDialog dialog = lockBank();

        fingerprints.authenticationSucceeds();
        // Screen off arrives right after the match and before the main looper idles. The pending
        // unlock must lose to it: the dialog closes, but BANK stays locked.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // LockHost.idle runs first, then the looper idles 300 ms so any delayed work from the
        // match also runs before the checks.
        LockHost.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertFalse(dialog.isShowing());
        assertFalse(bankUnlocked());
    }

    @Test
    public void drawnIconsLoadAndStoredThumbnailsCountAsReady() throws Exception {
        // Gives both BANK and its Main activity a 48 by 48 GradientDrawable, which is not a
        // bitmap, so the downloader has to draw the icon itself.
        Apps.install(app, BANK, "Bank");
        GradientDrawable icon = new GradientDrawable();
        icon.setSize(48, 48);
        shadowOf(app.getPackageManager()).setApplicationIcon(BANK, icon);
        shadowOf(app.getPackageManager()).addActivityIcon(new ComponentName(BANK, BANK + ".Main"), icon);
        AppIconImageDownloader icons = new AppIconImageDownloader(app);
        // One URI uses the app-icon scheme and one the launchable-item scheme, as package plus "/"
        // plus activity; each must yield a stream, not null.
        assertNotNull(icons.getStream("app_icon://" + BANK, null));
        assertNotNull(icons.getStream("launchable_item_scheme://" + BANK + "/" + BANK + ".Main", null));

        // isThumbnailReady runs twice on one worker thread, off the main thread. The first call
        // may have to produce the thumbnail, and the second must still report a thumbnail stored
        // by the first as ready.
        ThumbnailLoader thumbnails = new ThumbnailLoader(BANK, app);
        ExecutorService worker = Executors.newSingleThreadExecutor();
        assertTrue(worker.submit(thumbnails::isThumbnailReady).get());
        assertTrue(worker.submit(thumbnails::isThumbnailReady).get());
        worker.shutdown();
    }

    @Test
    public void forgotPinMenuOpensReset() {
        LockDialog dialog = lockBank();

        ((Toolbar) dialog.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_forget_password, 0);
        // Lets the menu action start ResetLockActivity and close the dialog before the checks.
        LockHost.idle();

        assertEquals(ResetLockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ownLockGivesWayToAnOpenedAd() {
        // The app's own package is saved as an app item and as a lockable entry, then its
        // MainLockActivity is reported in front, so the lock covers the app itself.
        new AppItemDaoImpl().saveAll(Collections.singletonList(new AppItem("com.brivirel.applock", "AppLock", false)));
        LockableApp own = new LockableApp("com.brivirel.applock");
        own.setLockable(true);
        new LockableAppDaoImpl().save(own);
        LockHost.appear(LockHost.startCore(app), 13, "com.brivirel.applock", "com.brivirel.applock.activity.MainLockActivity");
        LockDialog dialog = (LockDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The test treats FlagEvent(true), posted through InstanceHolder, as an opened ad; the
        // app's own lock must step aside and close.
        InstanceHolder.getInstance().post(new FlagEvent(true));
        LockHost.idle();
        assertFalse(dialog.isShowing());
    }
}
