/*
 * Listens on the local broadcast bus for the config-loaded action that LoadConfigService sends,
 * passes it on to one listener and reports the load time to Flurry. The registered flag lets
 * unregister be called more than once, or before register, without touching the broadcast manager.
 */
package com.brivirel.ads.advertiser.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ConfigLoadedReceiver extends BroadcastReceiver {

    private boolean registered;
    private ConfigLoadedListener listener;

    public void register(Context context, ConfigLoadedListener listener) {
        this.listener = listener;

        IntentFilter filter = new IntentFilter("com.brivirel.ads.advertiser.base.OPTIMIZER_CONFIG_LOADED_ACTION");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
        registered = true;
    }

    public void unregister(Context context) {
        if (registered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
        listener = null;
        registered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Log.isLoggable("Advertiser", Log.INFO)) {
            Log.i("Advertiser", "Received notification optimizer config loaded ");
        }
        if ("com.brivirel.ads.advertiser.base.OPTIMIZER_CONFIG_LOADED_ACTION".equals(intent.getAction())) {
            // unregister clears the listener, so a broadcast that arrives after unregistering
            // notifies nobody but is still logged.
            if (listener != null) {
                listener.onConfigLoaded();
            }

            // Log to Flurry
            final long duration = intent.getLongExtra("loadingDuration", 0);
            Map<String, String> params = new HashMap<>();
            // milliseconds to seconds in steps of 0.25
            long roundedDuration = Math.round(duration / 250.0);
            float loadingDuration = roundedDuration / 4.0f;
            params.put("loadingDuration", String.valueOf(loadingDuration));
            AnalyticsLogger.logFlurryEvent("Optimizer_Config_Loading_Time", params);
        }
    }

    public interface ConfigLoadedListener {
        void onConfigLoaded();
    }
}
