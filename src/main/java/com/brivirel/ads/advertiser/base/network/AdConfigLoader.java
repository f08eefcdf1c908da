/*
 * Fetches an AdConfig as JSON over HTTP with OkHttp and hands either the parsed result or a
 * transport error to a callback supplied by the caller. Each load builds its own client with a
 * disk cache in the app cache directory. The call is queued asynchronously, so the callbacks run
 * on an OkHttp background thread rather than the caller's thread.
 */
package com.brivirel.ads.advertiser.base.network;

import android.content.Context;
import android.util.Log;

import com.brivirel.ads.advertiser.base.model.AdConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AdConfigLoader {

    /**
     * Every request made by this instance shares this callback, so calling load again before an
     * earlier response arrives sends that earlier result to the newer callback.
     */
    private ConfigCallback callback;

    public void load(Context context, String url, ConfigCallback callback) {
        this.callback = callback;

        // Connecting and reading each time out after 7 seconds, and the cache holds up to 10 *
        // 1024 * 1024 = 10,485,760 bytes under "okAdStoreCache".
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(7000L, TimeUnit.MILLISECONDS)
                .readTimeout(7000L, TimeUnit.MILLISECONDS)
                .cache(new okhttp3.Cache(new File(context.getCacheDir(), "okAdStoreCache"), 10 * 1024 * 1024))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {

            // Only network-level failures, such as timeouts or hosts that cannot be resolved,
            // reach onError.
            @Override
            public void onFailure(Call call, IOException e) {
                if (Log.isLoggable("Advertiser", Log.WARN)) {
                    Log.w("Advertiser", "Request failed " + e.getMessage());
                }
                if (AdConfigLoader.this.callback != null) {
                    AdConfigLoader.this.callback.onError(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-success status closes the body and calls neither callback method, so the
                // caller never learns of it.
                if (!response.isSuccessful()) {
                    if (Log.isLoggable("Advertiser", Log.ERROR)) {
                        Log.e("Advertiser", "Unexpected Code " + response);
                    }
                    response.body().close();
                } else {
                    // An IOException or a body that is not a valid config in this block is only
                    // logged. onError is not called.
                    try {
                        // string() reads the whole body and closes it; an empty body makes Gson
                        // return null, so onLoaded can receive a null config.
                        String responseString = response.body().string();

                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        AdConfig config = gson.fromJson(responseString, AdConfig.class);
                        if (Log.isLoggable("Advertiser", Log.INFO)) {
                            Log.i("Advertiser", "onRequestSuccess " + config);
                        }
                        if (AdConfigLoader.this.callback != null) {
                            AdConfigLoader.this.callback.onLoaded(config);
                        }
                    } catch (final IOException | com.google.gson.JsonSyntaxException e) {
                        if (Log.isLoggable("Advertiser", Log.ERROR)) {
                            Log.e("Advertiser", e.getMessage(), e);
                        }
                    }
                }
            }
        });
    }

    public interface ConfigCallback {
        void onLoaded(AdConfig config);

        void onError(IOException error);
    }
}
