package com.brivirel.ads.advertiser.base.network;

import android.content.Context;
import android.util.Log;

import com.brivirel.ads.advertiser.base.model.AdConfig;

import e.e_2;
import e.f_2;
import e.u;
import e.x;
import e.z;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Each load replaces the stored callback, so a loader reports only to its most recent caller.
 */
public class AdConfigLoader {

    private ConfigCallback callback;

    public void load(Context context, String url, ConfigCallback callback) {
        this.callback = callback;

        // The okAdStoreCache directory lives under getCacheDir(), which Android may clear.
        u client = new u.a_2()
                .a(7000L, TimeUnit.MILLISECONDS)
                .b(7000L, TimeUnit.MILLISECONDS)
                .a(new e.c_2(new File(context.getCacheDir(), "okAdStoreCache"), 10 * 1024 * 1024))
                .a();

        x request = new x.a_2()
                .a(url)
                .a();

        client.a(request).a(new f_2() {

            @Override
            public void a(e_2 call, IOException e) {
                if (Log.isLoggable("Advertiser", Log.WARN)) {
                    Log.w("Advertiser", "Request failed " + e.getMessage());
                }
                // The IOException is passed on unchanged, so callers can tell host lookup failures
                // apart.
                if (AdConfigLoader.this.callback != null) {
                    AdConfigLoader.this.callback.onError(e);
                }
            }

            @Override
            public void a(e_2 call, z response) {
                // In this branch neither callback runs, so the caller gets no result.
                if (!response.d()) {
                    if (Log.isLoggable("Advertiser", Log.ERROR)) {
                        Log.e("Advertiser", "Unexpected Code " + response);
                    }
                } else {
                    // An IOException in this block is only logged. onError is not called.
                    try {
                        String responseString = response.h().e();

                        com.google.a.f_2 gson = new com.google.a.f_2();
                        AdConfig config = gson.a(responseString, AdConfig.class);
                        if (Log.isLoggable("Advertiser", Log.INFO)) {
                            Log.i("Advertiser", "onRequestSuccess " + config);
                        }
                        if (AdConfigLoader.this.callback != null) {
                            AdConfigLoader.this.callback.onLoaded(config);
                        }
                    } catch (final IOException e) {
                        if (Log.isLoggable("Advertiser", Log.ERROR)) {
                            Log.e("Advertiser", e.getMessage(), e);
                        }
                    }
                }
            }
        });
    }

    /**
     * At most one of these runs per load, and some failures call neither.
     */
    public interface ConfigCallback {
        void onLoaded(AdConfig config);

        void onError(IOException error);
    }
}
