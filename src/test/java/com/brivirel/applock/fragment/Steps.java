/*
 * Static helpers the fragment tests use to act as the user and the system. They prepare the host,
 * tap views, enter PINs on the keypad, serve PermissionService to binds and fake the list of
 * enabled accessibility services. Every tap is followed by a run of the main looper, so whatever
 * the click posted has happened before the caller asserts.
 */
package com.brivirel.applock.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.brivirel.applock.Host;
import com.brivirel.applock.R;
import com.brivirel.applock.permission.PermissionService;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * What the user and the system do around the screens: taps, PIN keys, services, grants.
 */
public final class Steps {

    /**
     * Keypad button ids indexed by digit value, so KEYS[3] is the id of the 3 button.
     */
    private static final int[] KEYS = {R.id.pin_code_button_0, R.id.pin_code_button_1,
            R.id.pin_code_button_2, R.id.pin_code_button_3, R.id.pin_code_button_4,
            R.id.pin_code_button_5, R.id.pin_code_button_6, R.id.pin_code_button_7,
            R.id.pin_code_button_8, R.id.pin_code_button_9};

    private Steps() {
    }

    /**
     * Host.prepare(), and clicks enabled again: ButterKnife re-enables them from a posted runnable
     * that an earlier test's looper may have dropped.
     */
    public static Application prepare() {
        Application app = Host.prepare();
        // The field is written by name through reflection, so if the library renames it, this
        // fails when the test runs rather than when it compiles.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        return app;
    }

    /** A tap, and what it posts run. */
    public static void click(View view) {
        view.performClick();
        // performClick runs the listener synchronously; idling afterwards runs anything the
        // listener posted, such as fragment changes.
        idle();
    }

    public static void idle() {
        // Runs only tasks already due on the main looper; delayed tasks keep waiting, which is why
        // some tests advance the clock with idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the digits on the PIN keypad found under root. */
    public static void tapPin(View root, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' turns a digit character into its index, so '7' becomes 7; a non-digit
            // character gives an index outside 0..9 and throws ArrayIndexOutOfBoundsException.
            click(root.findViewById(KEYS[c - '0']));
        }
    }

    /** Lets binds to PermissionService reach a running instance of it, as the system does. */
    public static PermissionService servePermissionService() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PermissionService.class);
        // The service is created through Robolectric, and the binder from its onBind is registered
        // for this intent, so a bindService with an equal intent connects to this instance.
        PermissionService service = Robolectric.setupService(PermissionService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, PermissionService.class), service.onBind(intent));
        return service;
    }

    /** Turns the app's accessibility service on (or every service off) as the system reports it. */
    public static void setAccessibility(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        // Only the package name is filled in, so the entry stands for an enabled service of this
        // app whatever its class.
        resolve.serviceInfo.packageName = app.getPackageName();
        info.setResolveInfo(resolve);
        // Replaces the whole list the AccessibilityManager shadow reports, so later reads see only
        // this entry or nothing.
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(on ? Collections.singletonList(info)
                        : Collections.<AccessibilityServiceInfo>emptyList());
    }
}
