/*
 * Shared static setup for the locking tests. prepare() readies the device, app() writes database
 * rows, enableAccessibility() fakes the enabled list, start() and startCore() create services and
 * record them in RUNNING, appear() sends reports through the core service's Messenger, and stop()
 * undoes it all. Call prepare first, then set apps and permission state, then startCore, because
 * startCore runs the one-off source check at once. stop must follow every test, since RUNNING is
 * static and shared between tests.
 */
package com.brivirel.applock.lock;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.brivirel.applock.Host;
import com.brivirel.applock.R;
import com.brivirel.applock.database.AppItemDaoImpl;
import com.brivirel.applock.database.LockableAppDaoImpl;
import com.brivirel.applock.fingerprint.DeviceKeyStore;
import com.brivirel.applock.lock.event.InteractionAccessibilityService;
import com.brivirel.applock.lockui.pin.PinManager;
import com.brivirel.applock.model.AppItem;
import com.brivirel.applock.model.LockableApp;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device the locking tests run on: overlay allowed, a PIN set, apps marked locked, and the core
 * lock service running with its Messenger reachable by bind.
 */
public final class LockHost {

    /**
     * The passcode prepare() saves; tests that unlock type it with press().
     */
    public static final String PIN = "1357";

    /**
     * Keypad ids indexed by digit, read as DIGITS[c - '0'] for a character c.
     */
    private static final int[] DIGITS = {R.id.pin_code_button_0, R.id.pin_code_button_1, R.id.pin_code_button_2,
            R.id.pin_code_button_3, R.id.pin_code_button_4, R.id.pin_code_button_5, R.id.pin_code_button_6,
            R.id.pin_code_button_7, R.id.pin_code_button_8, R.id.pin_code_button_9};

    /**
     * Controllers of services made by start(), newest first; being static, the list outlives a
     * test until stop() clears it.
     */
    private static final List<ServiceController<?>> RUNNING = new ArrayList<>();

    private LockHost() {
    }

    public static Application prepare() {
        Application app = Host.prepare();
        DeviceKeyStore.install();
        // Overlay is granted by default; a test that needs it missing turns it off afterwards, as
        // CoreServiceTest does.
        ShadowSettings.setCanDrawOverlays(true);
        // Saved through the same PinManager storage the app uses, so every locking test starts
        // with a passcode set.
        PinManager.getInstance().getPinStorage().savePasscode(PIN);
        return app;
    }

    /** An installed app whose lock row says locked (or not). */
    public static void app(String packageName, boolean lockable) {
        // The package name doubles as the label in the AppItem row; the LockableApp row carries
        // the lock flag.
        new AppItemDaoImpl().saveAll(Collections.singletonList(new AppItem(packageName, packageName, false)));
        LockableApp app = new LockableApp(packageName);
        app.setLockable(lockable);
        new LockableAppDaoImpl().save(app);
    }

    /** The user has switched on the app's accessibility service. */
    public static void enableAccessibility(Application app) {
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = app.getPackageName();
        // Unlike Steps.setAccessibility, this entry names the InteractionAccessibilityService
        // class as well as the package.
        resolveInfo.serviceInfo.name = InteractionAccessibilityService.class.getName();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setResolveInfo(resolveInfo);
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    /** Creates a service of the app; stop() ends it. */
    public static <T extends Service> T start(Class<T> type) {
        ServiceController<T> controller = Robolectric.buildService(type).create();
        // Inserting at the front makes stop() destroy services in reverse order of creation, so in
        // ForegroundLockTest PoolingService goes before the core service.
        RUNNING.add(0, controller);
        return controller.get();
    }

    /** Ends what the test started, so none of it hears the next test's events on the shared bus. */
    public static void stop() {
        // getShownDialogs also holds dialogs already dismissed, so only those still showing are
        // closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        for (ServiceController<?> controller : RUNNING) {
            controller.destroy();
        }
        // Clearing the static list keeps a later stop() from destroying these controllers a second
        // time.
        RUNNING.clear();
        // Runs main-looper work the teardown posted, so it cannot spill into the next test.
        idle();
    }

    public static LockCoreBackgroundService startCore(Application app) {
        LockCoreBackgroundService core = start(LockCoreBackgroundService.class);
        // start() only creates the service, so the start command is delivered here by hand, with a
        // null intent and start id 1.
        core.onStartCommand(null, 0, 1);
        // Registering the service's binder makes binds to the core service from app code reach
        // this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LockCoreBackgroundService.class), core.onBind(null));
        // the one-off accessibility check chooses the source
        shadowOf(core.getWorkerHandler().getLooper()).idle();
        // Then the main looper runs whatever the check posted back.
        idle();
        return core;
    }

    /** A foreground app reported to the core service, as the polling (13) or accessibility (4) source does. */
    public static void appear(LockCoreBackgroundService core, int source, String packageName, String className) {
        Message message = Message.obtain();
        message.what = source;
        Bundle bundle = new Bundle();
        // The package, class and current time travel as a ProcessAppear under the key
        // extra_process_appear.
        bundle.putParcelable("extra_process_appear", new ProcessAppear(packageName, className, System.currentTimeMillis()));
        message.setData(bundle);
        try {
            // onBind(null) is called anew for each report, and the message goes through a
            // Messenger over the binder it returns.
            new Messenger(core.onBind(null)).send(message);
        } catch (RemoteException e) {
            // A RemoteException fails the test as an AssertionError, so callers need not declare
            // it.
            throw new AssertionError(e);
        }
        // Runs the main-looper work the report set off before the caller counts dialogs.
        idle();
    }

    /** Types digits on the PIN keyboard inside root. */
    public static void press(View root, String digits) {
        for (char c : digits.toCharArray()) {
            // Unlike Steps.tapPin, the looper is idled once after all the digits rather than after
            // each tap.
            root.findViewById(DIGITS[c - '0']).performClick();
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
