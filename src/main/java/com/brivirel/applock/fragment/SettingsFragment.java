/*
 * Shows the main settings screen, logs lock-mode and fingerprint changes to the tracking logger,
 * and keeps the fingerprint switch in step with the device and the accessibility service. onCreate
 * loads the preferences, binds to PermissionService and wires the listeners. Once connected, the
 * ServiceConnection registers the fragment as a PermissionListener, and onDestroy unbinds it.
 * onStart disables the switch when no fingerprints are enrolled and clears it when accessibility
 * is off. When accessibility is granted, onPermissionChanged sets reorderToFront and calls
 * SettingsActivity.startReorderToFront, and a later onStart with that flag turns the switch on
 * after a short delay.
 */
package com.brivirel.applock.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.brivirel.applock.R;
import com.brivirel.applock.activity.ResetLockActivity;
import com.brivirel.applock.activity.SettingsActivity;
import com.brivirel.applock.fingerprint.FingerprintHelper;
import com.brivirel.applock.lock.strategy.LockMode;
import com.brivirel.applock.permission.PermissionListener;
import com.brivirel.applock.permission.PermissionService;
import com.brivirel.applock.permission.PermissionType;
import com.brivirel.applock.permission.PermissionUtils;
import com.brivirel.applock.prefs.AppPreferences;
import com.brivirel.applock.tracking.TrackingManager;
import com.brivirel.applock.util.AccessibilityUtils;
import com.brivirel.applock.view.LongTitleSwitchPreferenceCompat;

public class SettingsFragment extends PreferenceFragmentCompat implements PermissionListener {
    /**
     * True only between a connect with a non-null binder and the next disconnect; paired with
     * permissionService to decide whether the listener must be removed.
     */
    private boolean bound;
    private PermissionService permissionService;
    private FingerprintHelper fingerprintHelper;
    /**
     * Starts from the "reorder_to_front" argument and is overwritten by onPermissionChanged;
     * onStart uses it to decide whether to auto-enable the fingerprint switch.
     */
    private boolean reorderToFront;
    private LongTitleSwitchPreferenceCompat fingerprintPreference;
    /**
     * Set once in onCreate from hardware detection; when false, the switch is hidden and both
     * onStart and onPermissionChanged skip all fingerprint work.
     */
    private boolean fingerprintEnabled;
    /**
     * A no-argument Handler uses the Looper of the thread that builds the fragment, so the delayed
     * runnable from onStart runs there.
     */
    private Handler handler = new Handler();

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder is handled like a disconnect, so bound and permissionService are reset
            // rather than left half set.
            if (service != null) {
                bound = true;
                // The cast throws if the binder is not a PermissionService.LocalBinder.
                PermissionService.LocalBinder binder = (PermissionService.LocalBinder) service;
                permissionService = binder.getService();
                permissionService.addListener(SettingsFragment.this);
            } else {
                onServiceDisconnected(null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener is removed only if a connect actually registered it; the fields are
            // reset in every case.
            if (permissionService != null && bound) {
                permissionService.removeListener(SettingsFragment.this);
            }
            bound = false;
            permissionService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_main);

        // Binding is asynchronous: permissionService stays null until onServiceConnected runs, so
        // nothing later in onCreate can use it.
        if (permissionService == null && !bound) {
            Intent intent = new Intent(getActivity(), PermissionService.class);
            getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        Bundle args = getArguments();
        if (args != null) {
            reorderToFront = args.getBoolean("reorder_to_front", false);
        }

        fingerprintHelper = new FingerprintHelper(getContext());

        ListPreference preference = (ListPreference) findPreference("pref_lock_strategy");
        preference.setLayoutResource(R.layout.item_custom_preference);
        // newValue is the chosen list entry value as a String. It must parse as an int that
        // LockMode.fromId accepts. Returning true lets the preference store it.
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The change listener runs before the new value is stored, so this still returns
                // the old mode, which is logged as "From".
                LockMode current = AppPreferences.getInstance().getLockStrategy();
                Bundle params = new Bundle();
                params.putString("From", current.getName());
                params.putString("To", LockMode.fromId(
                        Integer.parseInt((String) newValue)).getName());
                TrackingManager.getInstance().getFacebookLogger().logEvent(
                        "Lock Mode Changed", params);
                return true;
            }
        });

        Preference resetPreference = findPreference(getString(R.string.reset_lock));
        resetPreference.setLayoutResource(R.layout.item_custom_preference);
        resetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                TrackingManager.getInstance().getFacebookLogger().logEvent(
                        "Forgot Screen Shown",
                        "Source",
                        "Change Password");
                ResetLockActivity.startForgotPassword(getActivity(), false);
                // Returning false reports the click as not consumed, so the preference's own click
                // handling still runs after the reset screen is started.
                return false;
            }
        });

        fingerprintPreference = (LongTitleSwitchPreferenceCompat)
                findPreference("pref_finger_print_ready");
        final Context context = getContext();
        fingerprintEnabled = fingerprintHelper.isHardwareDetected();
        if (fingerprintEnabled) {
            fingerprintPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A change is accepted only while accessibility is on. For example, if the
                    // user switches it on with accessibility off, access is requested, false is
                    // returned and the switch stays off.
                    if (AccessibilityUtils.isAccessibilityServiceEnabled(context)) {
                        TrackingManager.getInstance().getFacebookLogger().logEvent(
                                "Fingerprint Changed",
                                "Status",
                                (Boolean) newValue == true
                                        ? "Enabled"
                                        : "Disabled");
                        return true;
                    }
                    PermissionUtils.requestAccessibility(getActivity());
                    return false;
                }
            });
        } else {
            fingerprintPreference.setVisible(false);
        }
    }

    /**
     * Left empty because the preference tree is loaded in onCreate, after super.onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (fingerprintEnabled) {
            Context context = getContext();
            // With no enrolled fingerprints, the switch is turned off and locked, a warning is
            // shown, and the stored ready flag is cleared.
            if (!fingerprintHelper.hasEnrolledFingerprints()) {
                fingerprintPreference.setChecked(false);
                fingerprintPreference.setEnabled(false);
                fingerprintPreference.setSummary(R.string.fingerprint_enable_warning);
                AppPreferences.getInstance().setFingerPrintReady(false);
            } else {
                fingerprintPreference.setEnabled(true);
                fingerprintPreference.setSummary("");
            }

            if (fingerprintPreference.isChecked()) {
                if (!AccessibilityUtils.isAccessibilityServiceEnabled(context)) {
                    fingerprintPreference.setChecked(false);
                }
            } else if (!AppPreferences.getInstance().isFingerPrintReady()
                    && reorderToFront) {
                // After 500 ms the runnable logs "Enabled" and checks the switch directly, without
                // going through the change listener above.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TrackingManager.getInstance().getFacebookLogger().logEvent(
                                "Fingerprint Changed",
                                "Status",
                                "Enabled");
                        fingerprintPreference.setChecked(true);
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onPermissionChanged(PermissionType type, boolean isGranted) {
        // Bring the settings back once accessibility is granted.
        if (type == PermissionType.ACCESSIBILITY && fingerprintEnabled) {
            // The flag follows the grant, so a revoke clears it and onStart will no longer
            // auto-enable.
            reorderToFront = isGranted;
            if (reorderToFront) {
                Context context = getContext();
                // getContext returns null once the fragment is detached; the launch is skipped
                // then.
                if (context != null) {
                    SettingsActivity.startReorderToFront(context);
                }
            }
        }
    }

    @Override
    public void onServiceStateChanged(boolean started) {

    }

    @Override
    public void onAccessibilityChanged(boolean granted) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the binding made in onCreate.
        getActivity().unbindService(serviceConnection);
    }
}
