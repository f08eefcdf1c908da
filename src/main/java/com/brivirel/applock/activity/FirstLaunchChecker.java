/*
 * Runs one-time setup on the first launch and only a background re-categorization on later
 * launches. firstLaunchInit clears the first-launch flag, then loads launchable items on a
 * background task. That result fans out into loading app names and building a map keyed by package
 * name. Once the map exists, three background jobs seed all-apps data, enabled switches and
 * lockable apps. The code waits on those jobs plus the app-name job before it marks init as ended
 * and posts SettingsOpenedEvent. Categorizing the map runs alongside and is not part of that wait.
 */
package com.brivirel.applock.activity;

import bolts.Continuation;
import bolts.Task;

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

public class FirstLaunchChecker {

    /**
     * If the context has been collected, firstLaunchInit() returns without touching the first-launch
     * flag.
     */
    private WeakReference<Context> contextRef;

    public FirstLaunchChecker(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public boolean isFirstLaunch() {
        // Returns the first-launch flag unchanged, and firstLaunchInit() clears that flag.
        return AppPreferences.getInstance().isFirstLaunch();
    }

    /**
     * Returns right away while the work continues on Bolts background tasks. The flag is cleared
     * before any task starts, so isFirstLaunch() reports false from here on even if a later step
     * fails.
     */
    public void firstLaunchInit() {
        final Context context = contextRef.get();
        if (context == null) {
            return;
        }
        Timber.d("init0");
        AppPreferences.getInstance().setFirstLaunch(false);
        Timber.d("init1");
        // Loading runs off the calling thread, and both continuations below read its result.
        Task<List<LaunchableItem>> loadTask = Task.callInBackground(new Callable<List<LaunchableItem>>() {
            @Override
            public List<LaunchableItem> call() {
                Timber.d("init2");
                return LaunchableItemLoader.loadLaunchableItems(context);
            }
        });
        Timber.d("init3");

        // all these tasks are awaited together before the init is marked as ended
        final List<Task<?>> tasks = new ArrayList<>();

        // This add runs on the calling thread before the map continuation is even registered, so
        // the app-name job is always in the list that whenAll waits on. If items is null, the
        // continuation returns null instead of a task.
        tasks.add(loadTask.continueWithTask(new Continuation<List<LaunchableItem>, Task<Object>>() {
            @Override
            public Task<Object> then(Task<List<LaunchableItem>> task) {
                Timber.d("init4");
                // Bolts getResult() is null when the load task faulted, so no names are loaded in
                // that case.
                final List<LaunchableItem> items = task.getResult();
                if (items != null) {
                    return Task.callInBackground(new Callable<Object>() {
                        @Override
                        public Object call() {
                            Timber.d("init5");
                            new LaunchableItemLoader(context).loadAppNames(items);
                            Timber.d("init55");
                            return null;
                        }
                    });
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR));

        // Keys each item by package name. If two items share a package name, the later one in the
        // list wins. A null or empty list gives an empty map.
        Task<HashMap<String, LaunchableItem>> mapTask = loadTask.continueWith(new Continuation<List<LaunchableItem>, HashMap<String, LaunchableItem>>() {
            @Override
            public HashMap<String, LaunchableItem> then(Task<List<LaunchableItem>> task) {
                Timber.d("init6");
                HashMap<String, LaunchableItem> map = new HashMap<>();
                List<LaunchableItem> items = task.getResult();
                if (items != null && !items.isEmpty()) {
                    for (LaunchableItem item : items) {
                        map.put(item.getPackageName(), item);
                    }
                }
                Timber.d("init7");
                return map;
            }
        }, Task.BACKGROUND_EXECUTOR);

        // Runs after the map is built and appends three more jobs to the same tasks list, so
        // whenAll waits on four tasks for a non-empty map. For an empty or null map, it waits only
        // on the app-name job.
        mapTask.continueWithTask(new Continuation<HashMap<String, LaunchableItem>, Task<Void>>() {
            @Override
            public Task<Void> then(Task<HashMap<String, LaunchableItem>> task) {
                Timber.d("init8");
                final HashMap<String, LaunchableItem> map = task.getResult();

                if (map != null && !map.isEmpty()) {

                    tasks.add(Task.callInBackground(new Callable<Object>() {
                        @Override
                        public Object call() {
                            Timber.d("init initialAllApps start");
                            AppManagerHelper.initAllApps(context, map);
                            Timber.d("init initialAllApps end");
                            return null;
                        }
                    }));

                    Timber.d("init10");

                    tasks.add(Task.callInBackground(new Callable<Object>() {
                        @Override
                        public Object call() {
                            Timber.d("init lockableSwitches start");
                            List<LockableSwitch> lockableSwitches = new ArrayList<>();
                            // Only switch types whose isEnabled() is true get a LockableSwitch.
                            // They are saved in a single saveAll call, and LockDisabledEvent is
                            // posted after that.
                            for (SwitchType switchType : SwitchType.values()) {
                                if (switchType.isEnabled()) {
                                    lockableSwitches.add(new LockableSwitch(switchType));
                                }
                            }
                            new LockableSwitchDaoImpl().saveAll(lockableSwitches);
                            Timber.d("init lockableSwitches end");
                            InstanceHolder.getInstance().post(new LockDisabledEvent());
                            return null;
                        }
                    }));

                    Timber.d("init9");

                    tasks.add(Task.callInBackground(new Callable<Object>() {
                        @Override
                        public Object call() {
                            Timber.d("init initLockableAppData start");
                            new PackageChangeHandler(context).initLockableApps(map);
                            Timber.d("init initLockableAppData end");
                            return null;
                        }
                    }));
                }
                // whenAll completes once every listed task has finished, whether that task
                // succeeded or failed.
                return Task.whenAll(tasks);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) {
                Timber.d("init11");
                // continueWith runs whatever the outcome of whenAll, so the init-ended flag is set
                // and SettingsOpenedEvent is posted even if one of the jobs failed.
                AppPreferences.getInstance().setAppInitEnded(true);
                InstanceHolder.getInstance().post(new SettingsOpenedEvent());
                return null;
            }
        });

        // This is a separate continuation on mapTask, so marking init as ended never waits for
        // categorization.
        mapTask.continueWith(new Continuation<HashMap<String, LaunchableItem>, Object>() {
            @Override
            public Object then(Task<HashMap<String, LaunchableItem>> task) {
                Timber.d("init12");
                HashMap<String, LaunchableItem> map = task.getResult();
                if (map != null && !map.isEmpty()) {
                    PackageCategorizer.categorizeLaunchables(map);
                }
                Timber.d("init13");
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);

        Timber.d("init14");
    }

    /**
     * The categorization task is started and not observed, so this method returns at once and its
     * outcome is not checked.
     */
    public void onRepeatLaunch() {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                PackageCategorizer.categorizeInstalledApps();
                return null;
            }
        });
    }
}
