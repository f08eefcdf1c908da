/*
 * Ties the app's singletons to the application context when the process starts, in an order that
 * later steps rely on. Logging comes first, then preferences, the database and entity mapping, the
 * HTTP client, the PIN, layout and display helpers, and the image loader. Tracking is set up next,
 * the ad config load starts as a service, an app message may be shown, and the lifecycle listeners
 * are told last. registerEntities builds the single Cupboard that the database code shares.
 */
package com.brivirel.applock;

import android.app.Application;
import android.content.Intent;

import com.brivirel.ads.advertiser.base.network.LoadConfigService;

import com.brivirel.applock.database.CategorizedAppMapper;
import com.brivirel.applock.database.DatabaseManager;
import com.brivirel.applock.database.LaunchableItemTable;
import com.brivirel.applock.database.LockableAppTable;
import com.brivirel.applock.database.LockableSwitchTable;
import com.brivirel.applock.lifecycle.LifecycleDispatcher;
import com.brivirel.applock.lockui.pin.PinManager;
import com.brivirel.applock.model.AppItem;
import com.brivirel.applock.network.ApiClient;
import com.brivirel.applock.model.CategorizedApp;
import com.brivirel.applock.model.LaunchableItem;
import com.brivirel.applock.model.LockableApp;
import com.brivirel.applock.model.LockableSwitch;
import com.brivirel.applock.prefs.AppPreferences;
import com.brivirel.applock.tool.AppIconImageDownloader;
import com.brivirel.applock.tool.ErrorReportingTree;
import com.brivirel.applock.tracking.AppMessagesHelper;
import com.brivirel.applock.tracking.FacebookEventLogger;
import com.brivirel.applock.tracking.GoogleAnalyticsTracker;
import com.brivirel.applock.tracking.TrackingManager;
import com.brivirel.applock.util.DisplayInfo;
import com.brivirel.applock.util.LayoutUtils;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardBuilder;
import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.EntityConverterFactory;
import timber.log.Timber;

/**
 * Sets up the process-wide parts before any screen, service or receiver runs.
 */
public class AppLockApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Planted first, so every later step that logs through Timber already goes to
        // ErrorReportingTree.
        Timber.plant(new ErrorReportingTree());
        AppPreferences.getInstance().attachContext(this);
        // The database gets its context before the Cupboard is registered and before anything can
        // query it.
        DatabaseManager.getInstance().setContext(this);
        // Must finish before the first database call, because setCupboard replaces the global
        // instance that Cupboard's static accessor returns.
        registerEntities();
        ApiClient.init(this);
        PinManager.getInstance().init(this);
        LayoutUtils.init(this);
        DisplayInfo.init(this);
        // ImageLoader must be initialized once before any display call; all of its downloads go
        // through AppIconImageDownloader.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new AppIconImageDownloader(this))
                .build());

        // Initialized before FacebookEventLogger is created, so the SDK is ready when the logger
        // is built.
        FacebookSdk.sdkInitialize(this);
        TrackingManager.getInstance().setFacebookLogger(new FacebookEventLogger(this));
        // A single Google Analytics tracker, built from the ga_tracking_id resource, is held by
        // TrackingManager for the rest of the process.
        TrackingManager.getInstance().setAnalyticsTracker(new GoogleAnalyticsTracker(
                GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id))));

        // The action string and the AD_CONFIG_URL extra tell LoadConfigService what to load and
        // from which URL.
        startService(new Intent(this, LoadConfigService.class)
                .setAction("com.brivirel.ads.advertiser.base.LOAD_AD_CONFIG")
                .putExtra("AD_CONFIG_URL", getString(R.string.ad_config_url)));
        AppMessagesHelper.showAppMessage(this, getString(R.string.appmessages_app_code),
                getString(R.string.appmessages_secret_key));
        // Runs last, so lifecycle listeners see every singleton above already set up.
        LifecycleDispatcher.dispatchApplicationCreated(this);
    }

    /**
     * The global Cupboard knows the five entities and maps four of them through their own
     * converters; it is set before the first DAO call.
     */
    private static void registerEntities() {
        // The factory is consulted for each entity class, and useAnnotations lets entity fields
        // carry Cupboard annotations.
        Cupboard cupboard = new CupboardBuilder()
                .registerEntityConverterFactory(new EntityConverterFactory() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public <T> EntityConverter<T> create(Cupboard cupboard, Class<T> type) {
                        // Any other class, here AppItem, gets null and so falls back to Cupboard's
                        // default reflective converter.
                        if (type == CategorizedApp.class) {
                            return (EntityConverter<T>) new CategorizedAppMapper(cupboard, CategorizedApp.class);
                        } else if (type == LaunchableItem.class) {
                            return (EntityConverter<T>) new LaunchableItemTable(cupboard, LaunchableItem.class);
                        } else if (type == LockableApp.class) {
                            return (EntityConverter<T>) new LockableAppTable(cupboard, LockableApp.class);
                        } else if (type == LockableSwitch.class) {
                            return (EntityConverter<T>) new LockableSwitchTable(cupboard, LockableSwitch.class);
                        }
                        return null;
                    }
                })
                .useAnnotations()
                .build();
        // An entity must be registered before any query on it; all five are registered, including
        // the four with custom converters.
        cupboard.register(AppItem.class);
        cupboard.register(CategorizedApp.class);
        cupboard.register(LaunchableItem.class);
        cupboard.register(LockableApp.class);
        cupboard.register(LockableSwitch.class);
        CupboardFactory.setCupboard(cupboard);
    }
}
