/*
 * Runs as a started service that downloads the ad config from a URL given in the start intent,
 * stores it through AdConfigManager and broadcasts locally how long the load took. If the host
 * cannot be resolved, it waits for a connectivity change through NetworkChangeReceiver and then
 * retries the same URL. It stops itself only after a successful load, and onDestroy removes any
 * pending network listener.
 */
package com.brivirel.ads.advertiser.base.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brivirel.ads.advertiser.base.AdConfigManager;
import com.brivirel.ads.advertiser.base.model.AdConfig;

import java.io.IOException;
import java.net.UnknownHostException;

public class LoadConfigService extends Service implements NetworkChangeReceiver.NetworkListener {

    private NetworkChangeReceiver networkReceiver;
    private String configUrl;

    @Override
    public void onCreate() {
        super.onCreate();

        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "onCreate");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "onStartCommand");
        }

        if (intent != null) {
            final String action = intent.getAction();
            // Only the LOAD_AD_CONFIG action starts a load, with the URL read from the
            // AD_CONFIG_URL extra; any other action leaves the service running without loading.
            switch (action) {
                case "com.brivirel.ads.advertiser.base.LOAD_AD_CONFIG": {
                    loadConfig(this, intent.getStringExtra("AD_CONFIG_URL"));
                    break;
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so only start intents drive this service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "onDestroy");
        }
        stopNetworkListening();
        super.onDestroy();
    }

    @Override
    public void onNetworkConnected() {
        if (Log.isLoggable("Advertiser", Log.INFO)) {
            Log.i("Advertiser", "onNetworkConnected. Load adConfig");
        }
        // Listening stops before the reload so that further connectivity broadcasts don't start
        // duplicate loads; configUrl holds the URL from the most recent loadConfig call.
        stopNetworkListening();
        loadConfig(this, configUrl);
    }

    private void loadConfig(Context context, String url) {
        // Kept so that onNetworkConnected can retry the same URL.
        this.configUrl = url;
        final long loadStartTime = System.currentTimeMillis();
        AdConfigLoader loader = new AdConfigLoader();
        loader.load(context, url, new AdConfigLoader.ConfigCallback() {

            @Override
            public void onLoaded(AdConfig config) {
                AdConfigManager.getInstance(LoadConfigService.this).saveConfig(config,
                        LoadConfigService.this);
                // The extra carries the elapsed time in milliseconds, which ConfigLoadedReceiver
                // rounds to quarter seconds.
                LocalBroadcastManager.getInstance(LoadConfigService.this).sendBroadcast(new Intent("com.brivirel.ads.advertiser.base.OPTIMIZER_CONFIG_LOADED_ACTION").putExtra("loadingDuration", System.currentTimeMillis() - loadStartTime));
                stopSelf();
            }

            @Override
            public void onError(IOException error) {
                // Only a host that cannot be resolved schedules a retry; any other I/O error
                // leaves the service running with no further attempt.
                if (error instanceof UnknownHostException) {
                    startNetworkListening();
                }
            }
        });
    }

    private void startNetworkListening() {
        // Removing any earlier receiver first keeps at most one receiver registered.
        stopNetworkListening();
        networkReceiver = new NetworkChangeReceiver();
        networkReceiver.register(this, this);
    }

    private void stopNetworkListening() {
        if (networkReceiver != null) {
            networkReceiver.unregister(this);
            networkReceiver = null;
        }
    }
}
