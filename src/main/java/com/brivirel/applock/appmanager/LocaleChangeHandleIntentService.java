/*
 * When a locale-change intent arrives, refreshes every stored app name and launchable label in the
 * current locale, then posts a PinChangedEvent so subscribers can reload. LocaleChangeReceiver
 * forwards its broadcast intent here. The work runs on the IntentService worker thread, not the
 * main thread.
 */
package com.brivirel.applock.appmanager;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brivirel.applock.database.AppItemDao;
import com.brivirel.applock.database.AppItemDaoImpl;
import com.brivirel.applock.database.LaunchableItemDao;
import com.brivirel.applock.database.LaunchableItemDaoImpl;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.event.PinChangedEvent;
import com.brivirel.applock.model.AppItem;
import com.brivirel.applock.model.LaunchableItem;

import java.util.List;

// обновляет названия приложений в базе после смены локали
public class LocaleChangeHandleIntentService extends IntentService {
    public static void start(Context context, Intent intent) {
        // Setting the component on the received intent makes it explicit for this service while
        // keeping its action, which onHandleIntent checks.
        intent.setComponent(new ComponentName(context, LocaleChangeHandleIntentService.class));
        context.startService(intent);
    }

    public LocaleChangeHandleIntentService() {
        super("LocaleChangeHandleIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            //если локаль поменялась -- сделать транзакцию по записи всех приложений
            final String action = intent.getAction();
            // Any other action is ignored, and no event is posted.
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                AppItemDao dao = new AppItemDaoImpl();

                List<AppItem> allApps = dao.getAll(); //все приложения из базы pin-lock
                PackageManager packageManager = getPackageManager();
                for (AppItem appItem : allApps) {
                    try {
                        // A package that is no longer installed keeps its old name, but its row is
                        // still saved back.
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appItem.getPackageName(), 0);
                        appItem.setAppName(applicationInfo.loadLabel(packageManager).toString());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                dao.saveAll(allApps);
                allApps.clear();

                LaunchableItemDao launchableItemDao = new LaunchableItemDaoImpl();
                List<LaunchableItem> launchableItemList = launchableItemDao.getAll();
                for (LaunchableItem item : launchableItemList) {
                    try {
                        // Labels come from the activity, the same as in loadAppNames. An activity
                        // that cannot be resolved keeps its stored name.
                        ActivityInfo activityInfo = packageManager.getActivityInfo(new ComponentName(item.getPackageName(), item.getClassName()), 0);
                        CharSequence appName = activityInfo.loadLabel(packageManager);
                        item.setName(appName.toString());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                launchableItemDao.saveAll(launchableItemList);

                // The event is posted only after both tables are saved, so a subscriber that reads
                // them sees the new names.
                InstanceHolder.getInstance().post(new PinChangedEvent());
            }
        }
    }
}
