/*
 * Static helpers that ask the package manager about installed packages and keep the app table in
 * step with it. initAllApps fills the table in one pass from the installed applications that
 * appear in a given launchable map. handlePackageChange then adds, renames or deletes single rows
 * as package broadcasts arrive. The launcher and home checks report whether a package exposes at
 * least one activity of that kind.
 */
package com.brivirel.applock.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.brivirel.applock.database.AppItemDao;
import com.brivirel.applock.database.AppItemDaoImpl;
import com.brivirel.applock.prefs.AppPreferences;
import com.brivirel.applock.model.AppItem;
import com.brivirel.applock.model.LaunchableItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class AppManagerHelper {

    public static boolean isLauncherApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infoList = manager.queryIntentActivities(intent, 0);
        // A null or empty query result counts as false.
        return infoList != null && !infoList.isEmpty();
    }

    public static boolean isHomeApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setPackage(packageName);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, 0);
        return infoList != null && !infoList.isEmpty();
    }

    /**
     * Служебный метод для обработки событий установки/удаления приложений.
     *
     * @param context - контекст
     * @param intent  - интент с событием установки или удаления приложения
     */
    public static void handlePackageChange(Context context, Intent intent) {
        final String action = intent.getAction();
        Timber.d("handlePackageChange %s", action);

        // Package broadcasts carry a package: URI, so the scheme-specific part is the bare name.
        // For example, package:com.example.app gives com.example.app.
        String packageName = intent.getData().getSchemeSpecificPart();
        PackageManager packageManager = context.getPackageManager();

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            //если пакет установили
            // записать пакет в базу pinlock
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // If the package can no longer be found when this runs, nothing is written.
            if (applicationInfo != null) {
                AppItemDao dao = new AppItemDaoImpl();
                AppItem item = dao.findByPackage(packageName);
                if (item == null) { //если такого пакета ранее не было - значит он только установился
                    boolean isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    item = new AppItem(packageName, "", isSystem);
                }
                // The label is refreshed for both new and existing rows. A reinstall therefore
                // keeps the stored system flag but picks up the current name.
                item.setAppName(applicationInfo.loadLabel(packageManager).toString());
                dao.save(item);
            }
        } else if ((Intent.ACTION_PACKAGE_REMOVED.equals(action) || Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action))
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            //если пакет удалили
            //удалить запись пакета в базе если он там был
            new AppItemDaoImpl().deleteByPackage(packageName);
        }
    }

    public static boolean initAllApps(Context context, HashMap<String, LaunchableItem> mapLaunchableItems) {
        AppItemDao dao = new AppItemDaoImpl();
        Timber.d("initialAllApps");

        // Once init has ended and the table holds rows, the scan is skipped and false is returned.
        // An empty table forces a rebuild even after init has ended.
        if (AppPreferences.getInstance().isAppInitEnded() && dao.getAll().size() != 0)
            return false;

        try {
            PackageManager packageManager = context.getPackageManager();
            List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(0);
            if (installedApplications != null && !installedApplications.isEmpty()) {
                List<AppItem> allApps = new ArrayList<>(installedApplications.size());
                AppItem item;
                for (ApplicationInfo appInfo : installedApplications) {
                    String packageName = appInfo.packageName;
                    // Only packages whose name is a key in the map are stored.
                    if (mapLaunchableItems.get(packageName) == null) {
                        // пропускаем пакеты, которых нет среди launchable items
                        continue;
                    }
                    boolean isSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    item = new AppItem(packageName, "", isSystem);
                    // The item is added before its label is loaded, so a failed label lookup still
                    // stores the item with an empty name.
                    allApps.add(item);
                    try {
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                        item.setAppName(applicationInfo.loadLabel(packageManager).toString());
                    } catch (Exception e) {
                        Timber.e(e, "load app info");
                    }
                }
                // The table is cleared only after the scan found apps. An empty result or an
                // exception before this point leaves the existing rows untouched, and the method
                // returns false.
                dao.deleteAll();
                dao.saveAll(allApps);
                return true;
            }
        } catch (Exception e) {
            Timber.e(e, "getInstalledApplications");
        }
        return false;
    }

}
