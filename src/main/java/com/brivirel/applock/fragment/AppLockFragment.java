/*
 * Runs the main app-lock list screen, showing lockable apps either in a categorized expandable
 * list or in a flat list that can be filtered, and switching between them as the search text
 * changes. On creation it binds to PermissionService. The service callbacks and
 * onAccessibilityChanged keep permissionGranted current. That flag makes adapter rows clickable
 * and decides how handleRecyclerTouch sends list touches to one of two gesture detectors. Adapters
 * are built in onCreateView only once app init has ended, and rebuilt on each PinChangedEvent from
 * the event bus. The toolbar menu adds search, settings, help, a dev screen and an unlock-all
 * action that writes to the database off the UI thread before refreshing both adapters.
 */
package com.brivirel.applock.fragment;

import bolts.Continuation;
import bolts.Task;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brivirel.applock.R;
import com.brivirel.applock.ads.BannerAdController;
import com.brivirel.applock.ads.nativead.NativeAdLoader;
import com.brivirel.applock.activity.DevActivity;
import com.brivirel.applock.activity.HelpActivity;
import com.brivirel.applock.activity.SettingsActivity;
import com.brivirel.applock.adapter.MainLockAdapter;
import com.brivirel.applock.adapter.mainlocksupport.ListItem;
import com.brivirel.applock.adapter.mainlocksupport.MainLockItemFactory;
import com.brivirel.applock.adapter.mainlocksupport.RowType;
import com.brivirel.applock.database.LockableAppDaoImpl;
import com.brivirel.applock.database.LockableSwitchDaoImpl;
import com.brivirel.applock.event.BooleanStateEvent;
import com.brivirel.applock.event.FlagEvent;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.event.PinChangedEvent;
import com.brivirel.applock.event.SettingsOpenedEvent;
import com.brivirel.applock.fingerprint.FingerprintHelper;
import com.brivirel.applock.prefs.AppPreferences;
import com.brivirel.applock.permission.PermissionChecker2;
import com.brivirel.applock.permission.PermissionListener;
import com.brivirel.applock.permission.PermissionService;
import com.brivirel.applock.permission.PermissionType;
import com.brivirel.applock.permission.PermissionView;
import com.brivirel.applock.tracking.AppMessagesHelper;
import com.brivirel.applock.tracking.TrackingManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.mopub.mobileads.OptimizedBannerView;
import com.mopub.nativeads.NativeAd;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class AppLockFragment extends Fragment implements PermissionListener {
    /**
     * Filled by the view binder when onCreateView binds the layout, and set back to null by the
     * unbind in onDestroyView.
     */
    @Bind(R.id.progress1)
    public ProgressBar mProgressBar;

    @Bind(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    /**
     * Assigned in onCreateOptionsMenu. The query listener that uses it is only attached to this
     * same view.
     */
    private SearchView searchView;
    /**
     * The categorized adapter, built by setupAdapters only when categorization is ready and null
     * otherwise. Each use here either checks it for null or runs only while expanded is true.
     */
    private MainLockAdapter expandableAdapter;
    /**
     * The flat adapter that supports filter. setupAdapters builds a new one on every call, so it
     * stays null until app init has ended, and the query listener returns early in that case.
     */
    private com.brivirel.applock.adapter.mainlocksupport.MainLockAdapter plainAdapter;

    @Bind(R.id.ad_banner_view)
    public OptimizedBannerView mMoPubView;
    private NativeAdLoader nativeAdLoader;
    private BannerAdController bannerAdController;

    /**
     * Copy of the categorization-ready preference, read in onCreate and on PinChangedEvent. Only
     * the empty-query branch of the search listener consults it.
     */
    private boolean expandableEnabled;

    /**
     * Wraps expandableAdapter for the recycler view. Each switch to plainAdapter releases and
     * nulls it, so it is non-null exactly while expanded is true.
     */
    private RecyclerViewExpandableItemManager expandableManager;
    private GestureDetectorCompat mainGestureDetector;
    private GestureDetectorCompat settingsGestureDetector;
    /**
     * Pixel width of the check column at the end of a row. Together with screenWidth it gives the
     * x coordinate from which a touch on a group header counts.
     */
    private int checkAreaWidth;
    /**
     * Cached display width, re-read in onConfigurationChanged so the check-area bound follows a
     * rotation.
     */
    private int screenWidth;

    /**
     * True while the recycler view shows the wrapped expandable adapter, false while it shows
     * plainAdapter. Touch routing and the Settings-unlock callback use it to choose which adapter
     * to query.
     */
    private boolean expanded;

    /**
     * Last known permission state. setupAdapters treats an unbound service as granted, and the
     * service connection and onAccessibilityChanged overwrite it.
     */
    private boolean permissionGranted;

    private PermissionService permissionService;
    /**
     * Set only after a non-null binder arrives, right before addListener. removeListener is
     * guarded by it so that a listener that was never added is not removed.
     */
    private boolean serviceBound;

    /**
     * A native ad that loads before setupAdapters has built the categorized adapter is ignored
     * here. An enabled FlagEvent starts another load.
     */
    private NativeAdLoader.AdLoadedListener nativeAdListener = new NativeAdLoader.AdLoadedListener() {
        @Override
        public void onAdLoaded(NativeAd nativeAd) {
            if (expandableAdapter != null) {
                expandableAdapter.setNativeAd(nativeAd);
            }
        }
    };

    /**
     * Created in onCreateView, so onStart and both tap listeners depend on the view having been
     * built first.
     */
    private PermissionChecker2 permissionController;
    private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

        // Submitting only drops focus, because filtering already happens on every text change.
        @Override
        public boolean onQueryTextSubmit(String query) {
            Timber.d("onQueryTextSubmit %s", query);
            searchView.clearFocus();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            Timber.d("onQueryTextChange %s", newText);
            // The adapters are built once app init ends.
            if (plainAdapter == null) {
                return true;
            }
            // An empty query restores the categorized list when it is available. Otherwise, and
            // for any non-empty query, the flat adapter filters and the expand manager is
            // released.
            if (TextUtils.isEmpty(newText)) {

                //Show the apps list since user typed '', empty TextField
                if (expandableEnabled && expandableAdapter != null) {

                    //create expand manager
                    expandableManager = new RecyclerViewExpandableItemManager(null);

                    //attach adapter for expanding
                    expandableAdapter.setExpandManager(expandableManager);
                    RecyclerView.Adapter wrappedAdapter = expandableManager.createWrappedAdapter(expandableAdapter);
                    mRecyclerView.setAdapter(wrappedAdapter);

                    //Note that changing the adapter resets expanded state information, and you might need to restore the expanded state.
                    expanded = true;

                    //set touch listeners
                    expandableManager.attachRecyclerView(mRecyclerView);
                    wrappedAdapter.notifyDataSetChanged();

                } else { //search for two adapters is not currently implemented, show plainAdapter
                    // This branch runs when categorization isn't ready or the categorized adapter
                    // was never built, so an empty filter is applied to the flat list instead.
                    plainAdapter.filter(newText);

                    // Releasing and nulling here keeps expandableManager null whenever expanded is
                    // false.
                    if (expandableManager != null) {
                        expandableManager.release();
                        expandableManager = null;

                    }

                    mRecyclerView.setAdapter(plainAdapter);
                    expanded = false;
                }
            } else {

                //Perform filtering now
                plainAdapter.filter(newText);

                //a state is not saved

                if (expandableManager != null) {
                    expandableManager.release();
                    expandableManager = null;

                }

                // Any non-empty query, even one letter, shows the flat list, so the categorized
                // layout stays gone until the box is cleared.
                mRecyclerView.setAdapter(plainAdapter);
                expanded = false;

            }

            return true;
        }
    };
    private MenuItem searchMenuItem;

    /**
     * Sees every touch before the rows do. When handleRecyclerTouch returns true, the recycler
     * view intercepts the gesture and the row under the finger does not receive it.
     */
    private final RecyclerView.OnItemTouchListener recyclerTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            return handleRecyclerTouch(recyclerView, motionEvent);
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };

    /**
     * On connect it subscribes the fragment to permission changes and pushes the current state
     * into both adapters. On disconnect it drops the service reference.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                serviceBound = true;
                PermissionService.LocalBinder binder = (PermissionService.LocalBinder) service;
                permissionService = binder.getService();
                permissionService.addListener(AppLockFragment.this);
                permissionGranted = permissionService != null ? permissionService.isPermissionGranted() : true;

                if (mRecyclerView != null) {
                    // Adapter changes are posted to the recycler view so that they run on the UI
                    // thread, after any layout already in progress.
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (expandableAdapter != null) {
                                expandableAdapter.setItemsClickable(permissionGranted);
                                expandableAdapter.notifyDataSetChanged();

                            }

                            if (plainAdapter != null) {
                                plainAdapter.setClickableItems(permissionGranted);
                                plainAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            } else {
                // A null binder is treated as a disconnect, which clears any reference left from
                // an earlier connection.
                onServiceDisconnected(null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener is removed only if it was added, which serviceBound records.
            if (permissionService != null) {
                if (serviceBound) {
                    permissionService.removeListener(AppLockFragment.this);
                }
            }

            serviceBound = false;
            permissionService = null;
        }
    };
    /**
     * Used only while permission is missing. A single tap shows the warning dialog and is
     * consumed, so the row's own click never fires.
     */
    private GestureDetector.SimpleOnGestureListener mainTouchListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Timber.d("onSingleTapUp");
            return handleMainTap();
        }

        private boolean handleMainTap() {
            boolean consume = false;

            if (!permissionGranted) {
                permissionController.showWarningDialog();
                consume = true;
            }

            return consume;
        }
    };
    /**
     * Handles a tap on the locked system Settings row. Whether the touch is consumed is whatever
     * showUnlockSettingsDialog returns, and its callback clears the Settings lock in whichever
     * adapter is on screen, chosen by expanded.
     */
    private GestureDetector.SimpleOnGestureListener settingsTouchListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Timber.d("onSingleTapUp");
            return permissionController.showUnlockSettingsDialog(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (expanded) {
                        expandableAdapter.checkSettingsApp(
                                false);

                    } else {
                        plainAdapter.lockSettingsApp(false);
                    }

                    return false;
                }
            });
        }
    };

    public AppLockFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("MainLockActivity onCreate AppLockFragment");

        AppPreferences apPref = AppPreferences.getInstance();
        // Read before any view exists. setupAdapters reads the preference again itself when it
        // decides which adapter to build.
        expandableEnabled = apPref.isCategorizationReady();
        // Loading starts here, possibly before the adapter that will receive the ad has been
        // built. The listener above handles that case.
        nativeAdLoader = new NativeAdLoader(getContext(), nativeAdListener);
        nativeAdLoader.loadAd();

        final FragmentActivity activity = getActivity();
        if (permissionService == null && !serviceBound) {
            Intent serviceIntent = new Intent(activity, PermissionService.class);

            // connect to the service whenever the fragment is created
            activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        mainGestureDetector = new GestureDetectorCompat(getContext(), mainTouchListener);
        settingsGestureDetector = new GestureDetectorCompat(getContext(), settingsTouchListener);

        Resources res = getResources();
        // Both sizes are cached for the check-area test in handleRecyclerTouch.
        checkAreaWidth = res.getDimensionPixelSize(R.dimen.check_area);
        screenWidth = res.getDisplayMetrics().widthPixels;

        TrackingManager.getInstance().getAdjustTracker().trackEvent();

        // refresh app messages
        AppMessagesHelper.refreshAppMessages();

        FingerprintHelper fingerprintHelper = new FingerprintHelper(activity);

        // maybe we have to show dialog to suggest user to set fingerprint unlock
        if (!apPref.isWhatsNewFingerPrintDialogShown() && fingerprintHelper.isHardwareDetected()) {
            // only if first open is more than one day ago
            if (isFirstRunExpired()) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.fingerprint_unlock_alert_title)
                        .setMessage(R.string.fingerprint_unlock_alert_descr)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsActivity.start(activity);
                    }
                })
                        .create().show();
                // The flag is set in both branches, so the fingerprint suggestion is considered at
                // most once: a user still inside the first day is never offered it later.
                apPref.setWhatsNewFingerPrintDialogShown(true);
            } else {
                apPref.setWhatsNewFingerPrintDialogShown(true);
            }
        }
    }

    /**
     * Reads a millisecond first-run timestamp from a separate shared-preferences file, where a
     * missing value (-1) counts as not expired. Example: a stamp 25 hours old exceeds the
     * 86,400,000 ms of one day and returns true, while one 23 hours old returns false.
     */
    private boolean isFirstRunExpired() {
        boolean result = false;
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.google.android.gms.analytics.prefs", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            long firstRun = sharedPref.getLong("first_run", -1);
            if (firstRun != -1 && (System.currentTimeMillis() - firstRun) > TimeUnit.DAYS.toMillis(1)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Timber.d("MainLockActivity onCreateView AppLockFragment");
        View rootView = inflater.inflate(R.layout.fragment_app_lock, container, false);
        // Binding must come first, because the three bound fields are used immediately below.
        ButterKnife.bind(this,rootView);
        // Subscribes the onEventMainThread handlers. The matching unregister is in onDestroy, not
        // in onDestroyView.
        InstanceHolder.getInstance().register(this);
        setHasOptionsMenu(true);

        // Takes the view that was just bound, so it has to be created after ButterKnife.bind.
        bannerAdController = new BannerAdController(mMoPubView);
        bannerAdController.load();

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        AppCompatActivity act = (AppCompatActivity) getActivity();
        act.setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.app_name);

        LinearLayoutManager layoutManager = new LinearLayoutManager(
                act.getApplicationContext());

        mRecyclerView.setLayoutManager(layoutManager);
        // Before app init ends, no adapter is set and the progress bar is shown. A later
        // PinChangedEvent re-reads the flag, updates the bar and builds the adapters.
        boolean appReady = AppPreferences.getInstance().isAppInitEnded();
        if (appReady) {
            setupAdapters();
        }

        mProgressBar.setVisibility(appReady ? View.GONE : View.VISIBLE);

        PermissionView permissionView = new PermissionView((ViewStub) rootView.findViewById(R.id.stub_permission_panel));
        permissionView.hideItems();
        // Built on the inflated permission panel, which starts hidden. onStart then runs
        // checkPermissions against it.
        permissionController = new PermissionChecker2(getActivity(), permissionView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("onStart");
        // Runs on every start, so permissions are checked again whenever the fragment becomes
        // visible.
        permissionController.checkPermissions();
    }

    @Override
    public void onStop() {
        super.onStop();
        permissionController.dismiss();
        // The search item exists only after onCreateOptionsMenu, hence the null check. Collapsing
        // it means the screen returns without search expanded.
        if (searchMenuItem != null) {
            MenuItemCompat.collapseActionView(searchMenuItem);
        }
    }

    /**
     * The event bus finds this handler by its method name, which is why the unused warning is
     * suppressed.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(FlagEvent flagEvent) {
        if (flagEvent.isEnabled()) {
            nativeAdLoader.loadAd();
        }
    }

    /**
     * A PIN change rebuilds both adapters from scratch, so the categorized list appears if
     * categorization became ready after the fragment was created.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(PinChangedEvent pinChangedEvent) {
        boolean appReady = AppPreferences.getInstance().isAppInitEnded();
        mProgressBar.setVisibility(appReady ? View.GONE : View.VISIBLE);

        //Enable faster categorized list
        expandableEnabled = AppPreferences.getInstance().isCategorizationReady();
        setupAdapters();
    }

    /**
     * This method creates and sets adapters for the main recycler view.
     * It also registers the touch listener that routes taps to the gesture detectors.
     */
    private void setupAdapters() {
        // An unbound service counts as granted, so rows stay clickable until the service reports
        // otherwise.
        permissionGranted = permissionService != null && serviceBound ? permissionService.isPermissionGranted() : true;

        MainLockItemFactory itemFactory = new MainLockItemFactory(getActivity());
        plainAdapter = new com.brivirel.applock.adapter.mainlocksupport.MainLockAdapter(getActivity(), itemFactory);
        plainAdapter.setClickableItems(permissionGranted);

        // Categorized mode gives the adapter the same manager that wraps it, plus the native ad
        // loader. Any older manager is released first.
        if (AppPreferences.getInstance().isCategorizationReady()) {

            // The earlier manager is released and cleared before a new one is created for
            // the new adapter.
            if (expandableManager != null) {
                expandableManager.release();
                expandableManager = null;
            }

            expandableManager = new RecyclerViewExpandableItemManager(null);
            expandableAdapter = new MainLockAdapter(getActivity(), expandableManager, new MainLockItemFactory(getActivity()), nativeAdLoader);
            expandableAdapter.setItemsClickable(permissionGranted);

            // wrap your adapter with expand manager
            RecyclerView.Adapter wrappedAdapter = expandableManager.createWrappedAdapter(expandableAdapter);

            com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator itemAnimator = new com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator();
            // Change animations are switched off, and setHasFixedSize(false) lets the list change
            // size as groups expand and collapse.
            itemAnimator.setSupportsChangeAnimations(false);
            mRecyclerView.setAdapter(wrappedAdapter);

            expanded = true;

            mRecyclerView.setItemAnimator(itemAnimator);
            mRecyclerView.setHasFixedSize(false);

            // attach the RecyclerView to the expand manager
            expandableManager.attachRecyclerView(mRecyclerView);
        } else {

            // Flat mode releases the manager, keeping it null while expanded is false.
            if (expandableManager != null) {
                expandableManager.release();
                expandableManager = null;
            }

            //and apply simple adapter
            mRecyclerView.setAdapter(plainAdapter);

            expanded = false;
        }

        // Removed first, so rebuilding the adapters keeps a single listener.
        mRecyclerView.removeOnItemTouchListener(recyclerTouchListener);
        mRecyclerView.addOnItemTouchListener(recyclerTouchListener);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_settings_common, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setQueryHint(getString(R.string.action_search));
        searchView.setOnQueryTextListener(queryTextListener);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Timber.d("has focus %b", hasFocus);
                // The banner is hidden while the search field has focus and shown again when focus
                // leaves it.
                bannerAdController.setAdVisibility(!hasFocus);

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final FragmentActivity activity = getActivity();
        boolean handled = true;
        switch (item.getItemId()) {
            // development features, needed for development
            case R.id.action_dev:
                DevActivity.start(activity);
                break;
            // will run settings activity
            case R.id.action_settings:
                SettingsActivity.start(activity);
                break;
            case R.id.action_unlock_all_apps:
                showUnlockAllDialog();
                break;
            case R.id.action_help:
                HelpActivity.start(activity);
                break;
            default:
                // Ids not handled here go to the base class, and its result is returned.
                handled = super.onOptionsItemSelected(item);

        }

        return handled;
    }

    private void showUnlockAllDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.unlock_all_apps)
                .setMessage(R.string.unlock_all_warning)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The database writes run on a background thread. The continuation runs on
                        // the UI thread only if they finish without error, so a failed write
                        // leaves both adapters untouched.
                        Task.callInBackground(new Callable<Object>() {
                            @Override
                            public Object call() throws Exception {
                                // Both DAOs are told to set their lockable flag to false, one for
                                // visible app entries and one for all switches.
                                new LockableAppDaoImpl().setLockableWhereVisible(false);

                                new LockableSwitchDaoImpl().setAllLockable(false);

                                return null;
                            }
                        }).onSuccess(new Continuation<Object, Object>() {
                            @Override
                            public Object then(Task<Object> task) {
                                // Both adapters are updated, because either one may be on screen
                                // or shown later.
                                if (expandableAdapter != null) {
                                    expandableAdapter.setAllChecked(false);
                                    expandableAdapter.notifyDataSetChanged();
                                }
                                if (plainAdapter != null) {
                                    plainAdapter.unlockAllChildren(false);
                                    plainAdapter.notifyDataSetChanged();
                                }


                                // notify the listeners that all apps are unlocked
                                InstanceHolder.getInstance().post(new SettingsOpenedEvent());
                                InstanceHolder.getInstance().post(new BooleanStateEvent(false));

                                TrackingManager.getInstance().getFacebookLogger().logEvent("Unlock All");
                                return null;
                            }

                        }, Task.UI_THREAD_EXECUTOR);
                        // The dialog closes immediately, while the background work keeps running
                        // after it.
                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each adapter is only torn down if it was built, since neither exists until app init
        // ends.
        if (expandableAdapter != null) {
            expandableAdapter.onDestroy();
        }
        if (plainAdapter != null) {
            plainAdapter.unregister();
        }
        // The listener is removed only when it was added, the same rule as in
        // onServiceDisconnected.
        if (permissionService != null && serviceBound) {
            permissionService.removeListener(this);
        }
        getActivity().unbindService(serviceConnection);

        if (expandableManager != null) {
            expandableManager.release();
            expandableManager = null;

        }

        if(nativeAdLoader != null) {
            nativeAdLoader.release();
        }

        // Pairs with the register call in onCreateView.
        InstanceHolder.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner view is destroyed before unbind nulls the field that refers to it.
        if (mMoPubView != null) {
            mMoPubView.destroy();
        }
        ButterKnife.unbind(this);
    }

    @Override
    public void onPermissionChanged(PermissionType permissionType, boolean isAllowed) {
        // this is not for this class
    }

    @Override
    public void onServiceStateChanged(boolean isEnabled) {
        // this is not for this class
    }

    @Override
    public void onAccessibilityChanged(boolean allowed) {
        // The flag is stored at once, so the next touch is routed with the new state. The adapter
        // refresh is posted to the UI thread, the same way as in onServiceConnected.
        permissionGranted = allowed;

        if (mRecyclerView != null) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (expandableAdapter != null) {
                        expandableAdapter.setItemsClickable(permissionGranted);
                        expandableAdapter.notifyDataSetChanged();

                    }

                    if (plainAdapter != null) {
                        plainAdapter.setClickableItems(permissionGranted);
                        plainAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Decides whether a list touch is intercepted. With permission, only a locked system Settings
     * row goes to settingsGestureDetector, and every other row gets the touch normally. Without
     * permission, touches feed mainGestureDetector, except that on a group header only the
     * trailing check area counts.
     */
    private boolean handleRecyclerTouch(RecyclerView recyclerView, MotionEvent event) {
        boolean consumed = false;

        if (permissionGranted) {

            View touchedView = recyclerView.findChildViewUnder(event.getX(), event.getY());
            int touched = recyclerView.getChildAdapterPosition(touchedView);

            if (expanded) {

                // The adapter position is turned into a packed expandable position, and only its
                // group index is passed to getItem.
                int groupPos = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandableManager.getExpandablePosition(touched));

                ListItem data = expandableAdapter.getItem(groupPos);
                if (data != null && data.getType() == RowType.CHILD_GROUP &&
                            "com.android.settings".equals(data.getPackageName())) {

                    // Only a locked Settings row is intercepted. An unlocked one behaves like any
                    // other row.
                    if (data.isChecked()) {
                        consumed = settingsGestureDetector.onTouchEvent(event);
                    } else {
                        consumed = false;
                    }
                    return consumed;
                }

            } else {
                //Just check which item is touched
                ListItem data = plainAdapter.getItem(touched);

                if (data != null && "com.android.settings".equals(data.getPackageName())) {

                    if (data.isChecked()) {
                        consumed = settingsGestureDetector.onTouchEvent(event);
                    } else {
                        consumed = false;
                    }

                    return consumed;
                }
            }

        } else { // permissions are missing, taps ask the user for them

            if (expanded) {
                View touchedView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                int touched = recyclerView.getChildAdapterPosition(touchedView);
                long packedPosition = expandableManager.getExpandablePosition(touched);
                int childPos = RecyclerViewExpandableItemManager.getPackedPositionChild(packedPosition);
                int groupPos = RecyclerViewExpandableItemManager.getPackedPositionGroup(packedPosition);

                // group rows only react when touched inside the check area
                if (childPos != RecyclerView.NO_POSITION) {
                    // Touches on child rows always go to the detector, so any tap there shows the
                    // warning.
                    consumed = mainGestureDetector.onTouchEvent(event);
                } else if (groupPos != RecyclerView.NO_POSITION) {
                    ListItem item = expandableAdapter.getItem(groupPos);
                    if (item.getType() == RowType.GROUP) {
                        // Example: with a 1080 px screen and a 160 px check area, margin is 920,
                        // so a touch at x = 950 feeds the detector and one at x = 500 is left to
                        // the row.
                        int margin = screenWidth - checkAreaWidth;
                        boolean isTouchedArea = margin <= event.getX();
                        if (isTouchedArea) {
                            consumed = mainGestureDetector.onTouchEvent(event);
                        } else {
                            consumed = false;
                        }
                    } else {
                        // Group-level rows that are not of the GROUP type get the detector over
                        // their whole width.
                        consumed = mainGestureDetector.onTouchEvent(event);
                    }
                } else {
                    // When neither a child index nor a group index is found, the touch still goes
                    // to the detector.
                    consumed = mainGestureDetector.onTouchEvent(event);
                }
            } else {
                // In the flat list every row feeds the detector, with no check-area limit.
                consumed = mainGestureDetector.onTouchEvent(event);
            }
        }
        return consumed;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the display width is re-read. checkAreaWidth keeps the value read in onCreate.
        super.onConfigurationChanged(newConfig);

        // properly update the screen size width
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }
}
