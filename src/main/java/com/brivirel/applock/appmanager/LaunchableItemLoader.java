/*
 * Builds the list of launchable entries and keeps the launchable table current. The list has one
 * entry per launcher activity plus one per home-only package. loadLaunchableItems is static and
 * only reads the package manager. loadAppNames then fills in labels and saves the whole list, and
 * handlePackageChange replaces the rows for a single package when a package broadcast arrives. The
 * context is held weakly, so once it has been collected the instance methods skip all work that
 * needs it.
 */
package com.brivirel.applock.appmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.brivirel.applock.database.AppItemDaoImpl;
import com.brivirel.applock.database.LaunchableItemDao;
import com.brivirel.applock.database.LaunchableItemDaoImpl;
import com.brivirel.applock.model.LaunchableItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class LaunchableItemLoader {

    /**
     * Held weakly so the loader does not keep a context alive. Every use checks get() for null.
     */
    private WeakReference<Context> contextRef;

    public LaunchableItemLoader(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public static List<LaunchableItem> loadLaunchableItems(Context context) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0); //query all apps having icon
        List<LaunchableItem> items = new ArrayList<>(apps.size());

        HashSet<String> launcherPackages = new HashSet<>();
        for (ResolveInfo ri : apps) {
            ActivityInfo info = ri.activityInfo;// достаем ActivityInfo из ResolveInfo
            if (info != null) {
                String packageName = info.packageName;
                // Each launcher activity becomes its own item, so a package with two launcher
                // activities appears twice.
                LaunchableItem li = new LaunchableItem(packageName, info.name, "com.brivirel.applock".equals(packageName));
                items.add(li);
                launcherPackages.add(packageName);
            }
        }

        // Все home activity.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> homeApps = pm.queryIntentActivities(homeIntent, 0);
        for (ResolveInfo ri : homeApps) {
            ActivityInfo info = ri.activityInfo;
            if (info != null) {
                String packageName = info.packageName;
                // Home packages that already have a launcher activity are skipped. Each remaining
                // one gets an item with an empty class name, flagged true unless the package is
                // com.android.settings.
                if (!TextUtils.isEmpty(packageName) && !launcherPackages.contains(packageName)) {
                    items.add(new LaunchableItem(packageName, "", !"com.android.settings".equals(packageName)));
                }
            }
        }

        HashSet<String> inputMethodPackages = new HashSet<>();
        // input methods
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> methods = im.getInputMethodList();
        for(InputMethodInfo method : methods){
            inputMethodPackages.add(method.getPackageName());
        }

        // пакеты с launcher activity не считаются методами ввода
        for (ResolveInfo ri : apps) {
            ActivityInfo info = ri.activityInfo;
            if (info != null) {
                String packageName = info.packageName;
                if (!TextUtils.isEmpty(packageName)) {
                    inputMethodPackages.remove(packageName);
                }
            }
        }

        // Because launcher packages were already taken out of the set, this removes only home-only
        // items whose package is also an input method. A keyboard that also has a launcher
        // activity keeps its items.
        for (Iterator<LaunchableItem> iterator = items.iterator(); iterator.hasNext();) {
            LaunchableItem item = iterator.next();
            if (inputMethodPackages.contains(item.getPackageName())) {
                iterator.remove();
            }
        }

        return items;
    }

    public void loadAppNames(List<LaunchableItem> items) {
        Context context = contextRef.get();
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            CharSequence appName = null;
            ActivityInfo activityInfo;
            for (LaunchableItem item : items) {
                activityInfo = null;
                try {
                    activityInfo = pm.getActivityInfo(
                            new ComponentName(item.getPackageName(), item.getClassName()), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The name is reset first, so an activity that cannot be resolved or has no label
                // is saved with an empty name rather than a stale one.
                item.setName("");
                if (activityInfo != null) {
                    appName = activityInfo.loadLabel(pm);
                    if (appName != null) {
                        item.setName(appName.toString());
                    }
                }
            }
            // All items are saved in one call after every label is filled. Nothing is saved if the
            // context is gone.
            new LaunchableItemDaoImpl().saveAll(items);
        }
    }

    public void handlePackageChange(Intent intent) {
        final String action = intent.getAction();
        Timber.d("handlePackageChange %s", action);

        String packageName = intent.getData().getSchemeSpecificPart();
         LaunchableItemDao dao = new LaunchableItemDaoImpl();
        // Rows are deleted for every action first. A reload therefore never duplicates rows, and
        // an action that matches neither branch still clears the package.
        dao.deleteByPackage(packageName);

        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            Context context = contextRef.get();
            // If the context is gone, the package's rows stay deleted and are not reloaded.
            if (context != null) {
                // An added or replaced package is reloaded. A removal, unless an update's, also
                // deletes its app table row.
                dao.saveAll(loadItemsForPackage(packageName));
            }
        }else if ((Intent.ACTION_PACKAGE_REMOVED.equals(action) || Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action))
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            new AppItemDaoImpl().deleteByPackage(packageName);
        }
    }

    private List<LaunchableItem> loadItemsForPackage(String packageName) {
        List<LaunchableItem> items = new ArrayList<>();
        Context context = contextRef.get();
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setPackage(packageName);
            // The home check runs once, and its result flags every item of the package.
            boolean isHome = AppManagerHelper.isHomeApp(context, packageName);
            List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0); //query all apps having icon
            for (ResolveInfo ri : apps) {
                ActivityInfo info = ri.activityInfo;
                LaunchableItem li = new LaunchableItem(packageName, info.name, isHome);
                items.add(li);

                String appName = "";

                try {
                    ComponentName cn = new ComponentName(li.getPackageName(), li.getClassName());
                    ActivityInfo activityInfo = pm.getActivityInfo(cn, 0);
                    appName = activityInfo.loadLabel(pm).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Falls back to the application label when the activity lookup failed or gave an
                // empty label. If both lookups fail, the name stays empty.
                if (TextUtils.isEmpty(appName)) {
                    try {
                        appName = pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                li.setName(appName);
            }
        }
        // The list is empty when the context is gone or the package has no launcher activity. In
        // that case an added package ends up with no rows.
        return items;
    }
}
