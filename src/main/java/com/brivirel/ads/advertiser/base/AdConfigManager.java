/*
 * Holds one process-wide AdConfig, which is read once as JSON from the default shared preferences
 * and written back there whenever a new config is saved.
 */
package com.brivirel.ads.advertiser.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brivirel.ads.advertiser.base.model.AdConfig;
import com.google.gson.Gson;

public class AdConfigManager {

    private static volatile AdConfigManager instance;

    private AdConfig config;

    /**
     * Double-checked locking over the volatile field means only the first caller builds the
     * instance, so any context passed on a later call is ignored. The local copy saves a second
     * volatile read.
     */
    public static AdConfigManager getInstance(Context context) {
        AdConfigManager localInstance = instance;
        if (localInstance == null) {
            synchronized (AdConfigManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AdConfigManager(context);
                }
            }
        }

        return localInstance;
    }

    private AdConfigManager(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String configStr = preferences.getString("advertiser_ad_config", null);
        // With no stored JSON an empty AdConfig is used, and a malformed stored string lets Gson's
        // parse exception escape from getInstance.
        if (configStr != null) {
            Gson gson = new Gson();
            config = gson.fromJson(configStr, AdConfig.class);
        } else {
            config = new AdConfig();
        }
    }

    public void saveConfig(AdConfig config, Context context) {
        this.config = config;

        Gson gson = new Gson();
        String configStr = gson.toJson(this.config);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() writes in the background, but the in-memory config has already been replaced
        // above, so later reads in this process see the new value at once.
        prefs.edit().putString("advertiser_ad_config", configStr).apply();
    }
}
