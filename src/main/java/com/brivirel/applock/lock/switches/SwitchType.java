/*
 * Lists the device switches the app can control. Each one carries a numeric id, a preference key,
 * name, description and icon resources, an identifier string and the IntentFilter for its
 * state-change broadcasts. It also holds a SwitchController that reads and sets the system state,
 * and a SwitchStateChecker that says whether the switch is supported. Callers look a switch up by
 * id with fromId, then use getController to read or toggle it.
 */
package com.brivirel.applock.lock.switches;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.brivirel.applock.R;
import com.brivirel.applock.util.AppConstants;
import com.brivirel.applock.util.DisplayInfo;

import timber.log.Timber;

/**
 * Enum for all switches that are under control of application
 */
public enum SwitchType {

    /**
     * Wi-Fi reads and sets its state through WifiManager, and its support comes from
     * DisplayInfo.hasWifi.
     */
    WIFI(
            0,
            "key_wifi_switch_enabled",
            R.string.switch_wifi_name,
            R.string.switch_wifi_desc,
            "com.brivirel.applock.wifi",
            R.drawable.ic_wi_fi,
            AppConstants.WIFI_STATE_FILTER,
            new SwitchController() {
                @Override
                public boolean isEnabled(Context context) {
                    boolean enabled = false;
                    try {
                        // Any exception, such as a failed service lookup, reads as disabled
                        // instead of propagating.
                        enabled = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
                    } catch (Exception ignored) {
                    }
                    return enabled;
                }

                @Override
                public void setEnabled(Context context, boolean enabled) {
                    // Timber.tag applies only to the next log call, which is the line below.
                    Timber.tag("SwitchLockController");
                    Timber.d("setSwitchEnabled wifi %b", enabled);
                    ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enabled);
                }
            },
            new SwitchStateChecker() {
                @Override
                public boolean isEnabled() {
                    // Delegates to the DisplayInfo singleton, apart from whether Wi-Fi is on at
                    // the moment.
                    return DisplayInfo.getInstance().hasWifi();
                }
            }
    ),
    /**
     * Bluetooth uses the default adapter, and a device without one reads as disabled.
     */
    BT(
            1,
            "key_bt_switch_enabled",
            R.string.switch_bt_name,
            R.string.switch_bt_desc,
            "com.brivirel.applock.bt",
            R.drawable.ic_bluetooth,
            AppConstants.BLUETOOTH_STATE_FILTER,
            new SwitchController() {
                @Override
                public boolean isEnabled(Context context) {
                    boolean enabled = false;
                    try {
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                            enabled = true;
                        }
                    } catch (Exception ignored) {
                    }
                    return enabled;
                }

                @Override
                public void setEnabled(Context context, boolean enabled) {
                    Timber.tag("SwitchLockController");
                    Timber.d("setSwitchEnabled bt %b", enabled);
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // enable and disable start an asynchronous change, so isEnabled may still
                    // report the old state right after this returns.
                    if (enabled) {
                        bluetoothAdapter.enable();
                    } else {
                        bluetoothAdapter.disable();
                    }
                }
            },
            new SwitchStateChecker() {
                @Override
                public boolean isEnabled() {
                    return DisplayInfo.getInstance().hasBluetooth();
                }
            }
    ),

    /**
     * The ids are 0, 1 and 3, so fromId(2) returns null.
     */
    SYNC(
            3,
            "key_sync_switch_enabled",
            R.string.switch_sync_name,
            R.string.switch_sync_desc,
            "com.brivirel.applock.sync",
            R.drawable.ic_sync,
            AppConstants.SYNC_STATUS_FILTER,
            new SwitchController() {
                @Override
                public boolean isEnabled(Context context) {
                    // Master auto-sync is a global ContentResolver setting, read without the
                    // context.
                    return ContentResolver.getMasterSyncAutomatically();
                }

                @Override
                public void setEnabled(Context context, boolean enabled) {
                    Timber.tag("SwitchLockController");
                    Timber.d("setSwitchEnabled sync %b", enabled);
                    // Changes master auto-sync for all accounts, as ContentResolver defines it.
                    ContentResolver.setMasterSyncAutomatically(enabled);
                }
            },
            new SwitchStateChecker() {
                @Override
                public boolean isEnabled() {
                    // Sync is reported as supported on every device.
                    return true;
                }
            }
    );


    private String key;
    private String packageName;
    /**
     * Matched by fromId; it must stay unique across constants, or fromId returns the first match.
     */
    private int id;
    private int nameRes;
    private int descRes;
    private int iconRes;
    private IntentFilter intentFilter;
    private SwitchController controller;
    private SwitchStateChecker stateChecker;

    SwitchType(int id,
               String key,
               int nameRes,
               int descRes,
               String packageName,
               int iconRes,
               IntentFilter intentFilter,
               SwitchController controller,
               SwitchStateChecker stateChecker) {
        this.key = key;
        this.id = id;
        this.nameRes = nameRes;
        this.descRes = descRes;
        this.packageName = packageName;
        this.iconRes = iconRes;
        this.intentFilter = intentFilter;
        this.controller = controller;
        this.stateChecker = stateChecker;
    }


    public int getIconRes() {
        return iconRes;
    }

    public String getKey() {
        return key;
    }

    public int getId() {
        return id;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getDescRes() {
        return descRes;
    }

    public String getPackageName() {
        return packageName;
    }

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    /**
     * Returns the anonymous controller given to this constant; there is one instance per constant
     * for the life of the process.
     */
    public SwitchController getController() {
        return controller;
    }

    /**
     * @return true if switch type supported by current environment
     */
    public boolean isEnabled() {
        // Reports support on this device, not whether the switch is on;
        // getController().isEnabled(context) gives the on state.
        return stateChecker.isEnabled();
    }

    /**
     * A linear scan over values(); an unknown id returns null, so callers must check for null.
     */
    public static SwitchType fromId(int id) {
        for (SwitchType switchType : SwitchType.values()) {
            if (switchType.id == id) {
                return switchType;
            }
        }
        return null;
    }
}
