/*
 * Keeps the lockable-app table in step with installed packages. initLockableApps seeds one row for
 * each installed package that also appears in a launchable-item map. handlePackageChange adds or
 * relabels a row when a package is installed. Both write through a new LockableAppDaoImpl.
 */
package com.brivirel.applock.lock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brivirel.applock.database.LockableAppDao;
import com.brivirel.applock.database.LockableAppDaoImpl;
import com.brivirel.applock.model.LaunchableItem;
import com.brivirel.applock.model.LockableApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class PackageChangeHandler {

    private Context context;

    public PackageChangeHandler(Context context) {
        this.context = context;
    }

    /**
     * If the installed list cannot be read, the error is logged and an empty list is saved.
     * Example: installed {a, b, this app} with map keys {a, this app} yields rows for a and this
     * app only, each copying its item's hidden-on-UI flag.
     */
    public void initLockableApps(HashMap<String, LaunchableItem> map) {
        List<ApplicationInfo> installedApps = new ArrayList<>();
        try {
            final PackageManager pm = context.getPackageManager();
            installedApps = pm.getInstalledApplications(0);
        } catch (Exception e) {
            Timber.e(e, "getInstalledApplications");
        }
        List<LockableApp> lockableApps = new ArrayList<>();
        for (ApplicationInfo appInfo : installedApps) {
            final String packageName = appInfo.packageName;
            final LaunchableItem item = map.get(packageName);
            if (item != null) {
                final LockableApp lockableApp = new LockableApp(packageName);
                lockableApp.setHiddenOnUi(item.isHiddenOnUi());
                lockableApps.add(lockableApp);
            }
        }
        // Only this app's own row is seeded as lockable.
        int indexOf = lockableApps.indexOf(new LockableApp("com.brivirel.applock"));
        if (indexOf != -1) {
            final LockableApp lockableApp = lockableApps.get(indexOf);
            lockableApp.setLockable(true);
        }
        new LockableAppDaoImpl().saveAll(lockableApps);
        Timber.d("init");
    }

    public void handlePackageChange(Intent intent) {
        final String action = intent.getAction();
        Timber.d("handlePackageChange %s", action);
        // The data URI has the form package:com.example, and its scheme-specific part is the
        // package name.
        final String packageName = intent.getData().getSchemeSpecificPart();
        // Only additions are handled; other actions are just logged.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            final PackageManager pm = context.getPackageManager();
            ApplicationInfo info = null;
            try {
                info = pm.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Nothing is saved when the package lookup fails.
            if (info != null) {
                LockableAppDao lockableAppRepository = new LockableAppDaoImpl();
                // An existing row is reused so its lock settings survive; only the label is
                // refreshed.
                LockableApp lockableApp = lockableAppRepository.findByPackageName(packageName);
                if (lockableApp == null) {
                    lockableApp = new LockableApp(packageName);
                }
                lockableApp.setAppName(info.loadLabel(pm).toString());
                lockableAppRepository.save(lockableApp);
            }
        }
    }
}
