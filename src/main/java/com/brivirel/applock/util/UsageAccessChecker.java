/*
 * Tells the screens whether usage statistics can be read. isUsageAccessGranted asks AppOpsManager
 * for this app's usage-stats op. isUsageStatsSupported checks that the grant route exists, using
 * the same settings intent that SettingsIntents builds.
 */
package com.brivirel.applock.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

public class UsageAccessChecker {

    /**
     * Whether the user allowed this app to read usage stats (API 21+; false below).
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isUsageAccessGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts as granted,
        // so MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all give false.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Whether the usage-access route can be used: always below Lollipop (running tasks are read
     * directly), otherwise only where the system has the usage-access settings screen to grant it.
     */
    public static boolean isUsageStatsSupported(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        PackageManager pm = context.getPackageManager();
        // Both the service and an activity handling the usage-access action must exist. When no
        // activity resolves, the user has nowhere to grant access, so the route counts as
        // unsupported.
        return context.getSystemService(Context.USAGE_STATS_SERVICE) != null
                && SettingsIntents.createUsageAccessSettingsIntent().resolveActivity(pm) != null;
    }
}
