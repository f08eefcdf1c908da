package com.brivirel.applock.activity;

import a.i;
import a.k;

import android.content.Context;

import com.brivirel.applock.appmanager.AppManagerHelper;
import com.brivirel.applock.appmanager.LaunchableItemLoader;
import com.brivirel.applock.category.PackageCategorizer;
import com.brivirel.applock.database.LockableSwitchDaoImpl;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.event.LockDisabledEvent;
import com.brivirel.applock.event.SettingsOpenedEvent;
import com.brivirel.applock.lock.PackageChangeHandler;
import com.brivirel.applock.lock.switches.SwitchType;
import com.brivirel.applock.model.LaunchableItem;
import com.brivirel.applock.model.LockableSwitch;
import com.brivirel.applock.prefs.AppPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

/**
 * One-time setup after install. It loads launchable items, stores them, builds a package map, and
 * marks init ended once the dependent tasks complete.
 */
public class FirstLaunchChecker {

    /**
     * If the context has been collected, initialize() returns without touching the first-launch
     * flag.
     */
    private WeakReference<Context> contextRef;

    public FirstLaunchChecker(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public boolean isInitialized() {
        // Returns the first-launch flag unchanged, and initialize() clears that flag.
        return AppPreferences.getInstance().isFirstLaunch();
    }

    public void initialize() {
        final Context context = contextRef.get();
        if (context == null) {
            return;
        }
        Timber.d("init0");
        // Cleared before any loading starts, so the flag is already off even if a later step
        // fails.
        AppPreferences.getInstance().setFirstLaunch(false);
        Timber.d("init1");
        k<List<LaunchableItem>> loadTask = k.a(new Callable<List<LaunchableItem>>() {
            @Override
            public List<LaunchableItem> call() {
                Timber.d("init2");
                return LaunchableItemLoader.loadLaunchableItems(context);
            }
        });
        Timber.d("init3");

        // all these tasks are awaited together before the init is marked as ended
        final List<k<?>> tasks = new ArrayList<>();

        tasks.add(loadTask.b(new i<List<LaunchableItem>, k<Object>>() {
            @Override
            public k<Object> then(k<List<LaunchableItem>> task) {
                Timber.d("init4");
                final List<LaunchableItem> items = task.f();
                if (items != null) {
                    return k.a(new Callable<Object>() {
                        @Override
                        public Object call() {
                            Timber.d("init5");
                            new LaunchableItemLoader(context).saveLaunchableItems(items);
                            Timber.d("init55");
                            return null;
                        }
                    });
                }
                // With no items loaded, nothing is saved and null is returned as the task.
                return null;
            }
        }, k.a_5));

        k<HashMap<String, LaunchableItem>> mapTask = loadTask.a(new i<List<LaunchableItem>, HashMap<String, LaunchableItem>>() {
            @Override
            public HashMap<String, LaunchableItem> then(k<List<LaunchableItem>> task) {
                Timber.d("init6");
                HashMap<String, LaunchableItem> map = new HashMap<>();
                List<LaunchableItem> items = task.f();
                // Null or empty items yield an empty map. Later steps then skip their work.
                if (items != null && !items.isEmpty()) {
                    for (LaunchableItem item : items) {
                        // Items with the same package name overwrite each other. The last one
                        // wins.
                        map.put(item.getPackageName(), item);
                    }
                }
                Timber.d("init7");
                return map;
            }
        }, k.a_5);

        mapTask.b(new i<HashMap<String, LaunchableItem>, k<Void>>() {
            @Override
            public k<Void> then(k<HashMap<String, LaunchableItem>> task) {
                Timber.d("init8");
                final HashMap<String, LaunchableItem> map = task.f();

                // With an empty map no tasks are added, yet init is still marked ended below.
                if (map != null && !map.isEmpty()) {

                    tasks.add(k.a(new Callable<Object>() {
                        @Override
                        public Object call() {
                            Timber.d("init initialAllApps start");
                            AppManagerHelper.initAllApps(context, map);
                            Timber.d("init initialAllApps end");
                            return null;
                        }
                    }));

                    Timber.d("init10");

                    tasks.add(k.a(new Callable<Object>() {
                        @Override
                        public Object call() {
                            Timber.d("init lockableSwitches start");
                            List<LockableSwitch> lockableSwitches = new ArrayList<>();
                            for (SwitchType switchType : SwitchType.values()) {
                                if (switchType.isLockable()) {
                                    lockableSwitches.add(new LockableSwitch(switchType));
                                }
                            }
                            new LockableSwitchDaoImpl().insertAll(lockableSwitches);
                            Timber.d("init lockableSwitches end");
                            // Posted only after the lockable switches are inserted.
                            InstanceHolder.getInstance().c(new LockDisabledEvent());
                            return null;
                        }
                    }));

                    Timber.d("init9");

                    tasks.add(k.a(new Callable<Object>() {
                        @Override
                        public Object call() {
                            Timber.d("init initLockableAppData start");
                            new PackageChangeHandler(context).initLockableApps(map);
                            Timber.d("init initLockableAppData end");
                            return null;
                        }
                    }));
                }
                return k.a(tasks);
            }
        }, k.a_5).a(new i<Void, Object>() {
            @Override
            public Object then(k<Void> task) {
                Timber.d("init11");
                // Set only at the end of this chain, after the tasks list is awaited.
                AppPreferences.getInstance().setAppInitEnded(true);
                InstanceHolder.getInstance().c(new SettingsOpenedEvent());
                return null;
            }
        });

        mapTask.a(new i<HashMap<String, LaunchableItem>, Object>() {
            @Override
            public Object then(k<HashMap<String, LaunchableItem>> task) {
                Timber.d("init12");
                HashMap<String, LaunchableItem> map = task.f();
                if (map != null && !map.isEmpty()) {
                    // Categorizing runs only for a non-empty map. It is separate from the chain
                    // that marks init ended.
                    PackageCategorizer.categorizeLaunchables(map);
                }
                Timber.d("init13");
                return null;
            }
        }, k.a_5);

        Timber.d("init14");
    }

    public void clearCache() {
        k.a(new Callable<Object>() {
            @Override
            public Object call() {
                PackageCategorizer.categorizeInstalledApps();
                return null;
            }
        });
    }
}
