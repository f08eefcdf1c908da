/*
 * Decides, for each app that comes to the foreground, whether to show the lock dialog, close an
 * open one, or do nothing. It keeps an in-memory list of lockable apps loaded from the database
 * and asks a LockStrategy whether an app may be locked now. Appearances arrive through
 * onNewProcessAppear, while InstanceHolder events, preference changes and lock-state callbacks
 * update the cached list and the mode flags that gate locking of this app's own package.
 * lastLockedApp tracks the app whose dialog was last shown, so a later appearance of a different
 * app can close it by posting a TimeoutEvent. The constructor registers with InstanceHolder, the
 * preferences and a broadcast receiver, and release undoes all three.
 */
package com.brivirel.applock.lock;

import bolts.Continuation;
import bolts.Task;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivirel.applock.activity.LockDialog;
import com.brivirel.applock.activity.PermissionGuideActivity;
import com.brivirel.applock.database.LockableAppDao;
import com.brivirel.applock.database.LockableAppDaoImpl;
import com.brivirel.applock.event.FlagEvent;
import com.brivirel.applock.event.AppStateEvent;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.event.LockEnabledEvent;
import com.brivirel.applock.event.LockableAppEvent;
import com.brivirel.applock.event.PackageChangedEvent;
import com.brivirel.applock.event.ScreenLockEvent;
import com.brivirel.applock.event.SettingsOpenedEvent;
import com.brivirel.applock.event.TimeoutEvent;
import com.brivirel.applock.prefs.AppPreferences;
import com.brivirel.applock.lock.strategy.LockMode;
import com.brivirel.applock.lock.strategy.LockStrategy;
import com.brivirel.applock.lockui.pin.PinManager;
import com.brivirel.applock.model.LockableApp;
import com.brivirel.applock.util.OverlayPermission;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

/**
 * Control application lock state
 */
public class LockController implements LockStateListener {

    /**
     * Held weakly: lockApp shows nothing once the service is gone, and release clears it.
     */
    private final WeakReference<Service> serviceRef;

    private final LockableAppDao lockableAppRepository;
    /**
     * Cached copy of the lockable-app rows. Every lookup uses indexOf and so matches by
     * LockableApp.equals, and several events replace the whole list.
     */
    private List<LockableApp> lockableApps;
    /**
     * A PIN must exist before this app's own package is locked. The value is refreshed when the
     * PASSCODE preference changes.
     */
    private boolean passCodeSet;
    /**
     * While this flag or inSwitchLockMode is true, this app's own package is not locked. They
     * follow LockEnabledEvent and ScreenLockEvent.
     */
    private boolean inForgetPasswordMode;
    private boolean inSwitchLockMode;
    private final LockStrategy lockStrategy;
    /**
     * Set by FlagEvent and cleared after one use, either by isAppLockAndCanBeLocked or when
     * another app is locked right after this app's own lock.
     */
    private boolean inShowAdMode;
    /**
     * Tracks the overlay permission. While it is false, appearances are only logged and lockApp
     * shows nothing.
     */
    private boolean enabled;
    /**
     * App whose dialog was last shown. It becomes null on unlock, when removeLockScreen closes its
     * dialog, or when settings open.
     */
    private LockableApp lastLockedApp;

    private final LockStateReceiver lockStateReceiver;
    /**
     * One reused probe whose package name is overwritten before each lookup in onNewProcessAppear,
     * so it must never be kept in the list.
     */
    private final LockableApp probeApp = new LockableApp("");

    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            switch (key) {
                case "PASSCODE":
                    passCodeSet = PinManager.getInstance().getPinStorage().hasPasscode();
                    break;
                case "pref_lock_strategy":
                    final LockMode lockMode = AppPreferences.getInstance().getLockStrategy();
                    // The new mode applies at once, before the background reload below finishes.
                    lockStrategy.setLockMode(lockMode);
                    // reset wasUnlocked for all apps when switching to SCREEN_LOCK
                    if (lockMode == LockMode.SCREEN_LOCK) {
                        // Clears wasUnlocked in the database and reloads all rows off the calling
                        // thread, then swaps them into the cache.
                        Task.callInBackground(new Callable<List<LockableApp>>() {
                            @Override
                            public List<LockableApp> call() {
                               return loadLockableApps();
                            }

                            private List<LockableApp> loadLockableApps() {
                                lockableAppRepository.setAllWasUnlocked(false);
                                return lockableAppRepository.getAll();
                            }
                        }).continueWith(new Continuation<List<LockableApp>, Object>() {
                            @Override
                            public Object then(Task<List<LockableApp>> task) {
                                List<LockableApp> lockableAppList =  task.getResult();
                                // A null or empty result leaves the previous cache in place.
                                if (lockableAppList != null && !lockableAppList.isEmpty()) {
                                    lockableApps = lockableAppList;
                                    // mark AppLock itself as unlocked
                                    LockableApp selfLockable = new LockableApp("com.brivirel.applock");
                                    // This app's own entry is marked unlocked only in memory.
                                    // Nothing is saved, so its database row keeps wasUnlocked
                                    // false.
                                    int index = lockableApps.indexOf(selfLockable);
                                    if (index != -1) {
                                        LockableApp lockableApp = lockableApps.get(index);
                                        lockableApp.setWasUnlocked(true);
                                        lockableApp.setUnlockDate(new Date());

                                    }
                                }
                                return null;
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public LockController(Service service) {
        // Registration comes first. The cache is then loaded synchronously on the calling thread,
        // and enabled starts from the current overlay permission.
        InstanceHolder.getInstance().register(this);
        enabled = OverlayPermission.hasOverlayPermission(service);
        serviceRef = new WeakReference<>(service);
        lockableAppRepository = new LockableAppDaoImpl();
        lockableApps = lockableAppRepository.getAll();
        final AppPreferences preferences = AppPreferences.getInstance();
        passCodeSet = PinManager.getInstance().getPinStorage().hasPasscode();
        lockStrategy = new LockStrategy();
        lockStrategy.setLockMode(preferences.getLockStrategy());

        lockStateReceiver = new LockStateReceiver(this);
        Context context = service.getApplicationContext();
        // Registered on the application context, which release uses again to unregister it.
        context.registerReceiver(lockStateReceiver, LockStateReceiver.INTENT_FILTER);

        preferences.registerListener(preferenceListener);
    }

    /**
     * Example: app A's dialog is up (lastLockedApp is A, lockedNow) and app B appears. If B is
     * cached and canLock allows it, removeLockScreen closes A through a TimeoutEvent and lockApp
     * shows B's dialog. If canLock refuses, only A's dialog is closed. Packages missing from the
     * cache change nothing.
     */
    public void onNewProcessAppear(ProcessAppear processAppear) {
        String packageName = processAppear.getPackageName();
        if (!TextUtils.isEmpty(packageName) && enabled) {
            Timber.d("onNewProcessAppear %s", processAppear.toString());

            // System UI never gets locked. It only closes the dialog, and only when it is the
            // recents screen.
            if ("com.android.systemui".equalsIgnoreCase(packageName)) {
                Timber.d("close because recents");
                if (isRecentsScreen(processAppear)) {
                    if (lastLockedApp != null) {
                        // lastLockedApp is kept; only its lockedNow flag is cleared.
                        lastLockedApp.setLockedNow(false);
                    }
                    InstanceHolder.getInstance().post(new TimeoutEvent());
                }
            } else {
                probeApp.setPackageName(packageName);
                int indexOf = lockableApps.indexOf(probeApp);
                Timber.d("processCurrentState indexOf %d", indexOf);
                if (indexOf != -1) {
                    LockableApp lockableApp = lockableApps.get(indexOf);
                    // Set on the cached object only. It reaches the database when a later lockApp
                    // or unlockApp saves this entry.
                    lockableApp.setLastAccessAttemptDate(new Date());
                    Timber.d("found lockableApp %s", lockableApp.toString());
                    if (!"com.brivirel.applock".equals(packageName) && lockStrategy.canLock(lockableApp)) {
                        // Coming from this app's own lock with an ad pending, the pending flag is
                        // dropped.
                        if (lastLockedApp != null && "com.brivirel.applock".equals(lastLockedApp.getPackageName()) && inShowAdMode) {
                            inShowAdMode = false;
                        }
                        // The previous dialog is closed first. When it belongs to this same app,
                        // removeLockScreen leaves it and lockApp shows it again.
                        removeLockScreen(lockableApp);
                        lockApp(lockableApp);
                    } else if (isAppLockAndCanBeLocked(processAppear) && lockStrategy.canLock(lockableApp)) {
                        removeLockScreen(lockableApp);
                        lockApp(lockableApp);
                    } else {
                        Timber.d("can not be locked indexOf %d", indexOf);
                        if (lastLockedApp != null) {
                            Timber.d("mLastLocked %s, lockableApp %s", lastLockedApp.toString(), lockableApp.toString());
                        }
                        // An app that may not be locked still closes another app's open dialog.
                        removeLockScreen(lockableApp);
                    }
                }
            }
        } else {
            Timber.d("empty package or disabled");
        }
    }

    /**
     * Acts only when lastLockedApp is lockable, shown now and different from app. Otherwise no
     * TimeoutEvent is posted.
     */
    private void removeLockScreen(LockableApp app) {
        if (lastLockedApp != null && lastLockedApp.isLockable() && lastLockedApp.isLockedNow() && !app.equals(lastLockedApp)) {
            Timber.d("RemoveLockScreenEvent");
            lastLockedApp.setLockedNow(false);
            lastLockedApp = null;
            InstanceHolder.getInstance().post(new TimeoutEvent());
        } else {
            Timber.d("RemoveLockScreenEvent else");
        }
    }

    /**
     * Returns true only for this app's own package when a PIN exists and neither forget-password
     * nor switch-lock mode is on. The class must also not be the permission guide, a check skipped
     * when the class name is empty.
     */
    private boolean isAppLockAndCanBeLocked(ProcessAppear processAppear) {
        final String packageName = processAppear.getPackageName();
        final String className = processAppear.getClassName();
        final boolean isAppLock = "com.brivirel.applock".equals(packageName);
        Timber.d("isAppLockAndCanBeLocked isAppLock %b, mPassCodeSet %b, mInForgetPasswordMode %b, mInSwitchLockMode %b, mInShowAdMode %b",
                isAppLock, passCodeSet, inForgetPasswordMode, inSwitchLockMode, inShowAdMode);
        boolean result = isAppLock && passCodeSet && !inForgetPasswordMode && !inSwitchLockMode;
        if (!TextUtils.isEmpty(className)) {
            result &= !PermissionGuideActivity.class.getName().equals(className);
        }
        // a pending ad show skips exactly one lock
        if (inShowAdMode) {
            // Cleared on every call whatever the package, so the next qualifying appearance locks
            // normally.
            inShowAdMode = false;
            return false;
        }
        return result;
    }

    /**
     * Any system UI appearance counts when the class name is empty. Otherwise the class must
     * contain "recent" ignoring case, so com.android.systemui.recents.RecentsActivity matches and
     * a status bar class does not.
     */
    private boolean isRecentsScreen(ProcessAppear processAppear) {
        final boolean recentsPackage = "com.android.systemui".equalsIgnoreCase(processAppear.getPackageName());
        final String className = processAppear.getClassName();
        boolean isRecents = recentsPackage;
        if (!TextUtils.isEmpty(className)) {
            isRecents = recentsPackage && className.toLowerCase().contains("recent");
        }
        return isRecents;
    }

    /**
     * Only with a live service and locking enabled. The row is saved after the dialog is shown,
     * with lockedNow already true.
     */
    private void lockApp(LockableApp lockableApp) {
        Timber.d("lock", lockableApp.toString());
        Service service = serviceRef.get();
        if (service != null && enabled) {
            lockableApp.setLockedNow(true);
            LockDialog.show(service, lockableApp);
            lockableAppRepository.save(lockableApp);
            lastLockedApp = lockableApp;
        }
    }

    /**
     * Saves the unlocked state with unlock and access dates set to now. It forgets lastLockedApp
     * whichever app that was.
     */
    private void unlockApp(LockableApp lockableApp) {
        Timber.d("app unlocked %s", lockableApp.toString());
        lockableApp.setLockedNow(false);
        lockableApp.setWasUnlocked(true);
        lockableApp.setUnlockDate(new Date());
        lockableApp.setLastAccessAttemptDate(new Date());
        lockableAppRepository.save(lockableApp);
        lastLockedApp = null;
    }


    /**
     * Lock event receiver method.
     * When receive event set apps' state as unlocked.
     */
    public void onEvent(LockableAppEvent lockableAppEvent) {
        // The event's app serves only as a lookup key. The cached instance is updated so later
        // lookups see the unlock, and unknown apps are ignored.
        LockableApp probeApp = lockableAppEvent.getApp();
        int index = lockableApps.indexOf(probeApp);
        if (index != -1) {
            LockableApp lockableApp = this.lockableApps.get(index);
            unlockApp(lockableApp);
        }
    }

    public void onEvent(SettingsOpenedEvent settingsOpenedEvent) {
        Timber.d("curr thread id %d", Thread.currentThread().getId());
        // Reloading on the posting thread discards in-memory changes such as lockable flags set by
        // AppStateEvent.
        lockableApps = lockableAppRepository.getAll();
        lastLockedApp = null;
    }

    /**
     * An installed app gets its lock row before this event, so the cache is reloaded to find it.
     */
    public void onEvent(PackageChangedEvent packageChangedEvent) {
        lockableApps = lockableAppRepository.getAll();
    }

    public void onEvent(FlagEvent showAdEvent) {
        // Arms the one-shot skip consumed by isAppLockAndCanBeLocked.
        inShowAdMode = true;
    }

    public void onEvent(ScreenLockEvent screenLockEvent) {
        inSwitchLockMode = screenLockEvent.isEnabled();
    }

    public void onEvent(LockEnabledEvent forgetPasswordEvent) {
        Timber.d("forgetPasswordEvent %b", forgetPasswordEvent.isEnabled());
        // Entering the mode unmarks the shown dialog but keeps lastLockedApp. Leaving it shows the
        // dialog again only when that app is this app's own package.
        inForgetPasswordMode = forgetPasswordEvent.isEnabled();
        if (inForgetPasswordMode) {
            if (lastLockedApp != null) {
                lastLockedApp.setLockedNow(false);
            }
        } else {
            if (lastLockedApp != null && "com.brivirel.applock".equals(lastLockedApp.getPackageName())) {
                lockApp(lastLockedApp);
            }
        }
    }

    public void onEvent(AppStateEvent appStateEvent) {
        String packageName = appStateEvent.getName();
        LockableApp probeApp = new LockableApp(packageName);
        int index = lockableApps.indexOf(probeApp);
        if (index != -1) {
            LockableApp lockableApp = this.lockableApps.get(index);
            // Only the cached flag changes; nothing is saved, so a reload restores the stored
            // value.
            lockableApp.setLockable(appStateEvent.isEnabled());
        }
    }

    /**
     * Later lockApp calls do nothing once serviceRef is cleared. The receiver is unregistered only
     * while the service is still reachable.
     */
    public void release() {
        InstanceHolder.getInstance().unregister(this);
        AppPreferences.getInstance().unregisterListener(preferenceListener);
        Context context = serviceRef.get();
        if (context != null) {
            context.getApplicationContext().unregisterReceiver(lockStateReceiver);
        }
        serviceRef.clear();
    }

    @Override
    public void onLockStateChanged(int lockState) {
        // Only state 2 is handled; other values are ignored.
        if (lockState == 2) {
            // wasUnlocked is cleared in the cache and the database together, so a later reload
            // agrees.
            if (lockStrategy.getLockMode() == LockMode.SCREEN_LOCK) {
                for (LockableApp app : lockableApps) {
                    app.setWasUnlocked(false);
                }
                lockableAppRepository.setAllWasUnlocked(false);
            }
            // In every lock mode, the shown dialog is marked not locked and closed through a
            // TimeoutEvent.
            if (lastLockedApp != null) {
                lastLockedApp.setLockedNow(false);
            }
            InstanceHolder.getInstance().post(new TimeoutEvent());
        }
    }

    public void setEnabled(boolean enabled) {
        Timber.d("setEnabled %b", enabled);
        this.enabled = enabled;
    }
}
