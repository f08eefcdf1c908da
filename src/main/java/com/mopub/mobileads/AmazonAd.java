/*
 * Fits an Amazon banner into the MoPub custom-event banner flow. loadBanner finds an Activity,
 * picks an Amazon ad size from the screen width in dp, and reads the app key from server extras or
 * from manifest meta-data. It then creates an AdLayout with this object as its listener and starts
 * the load. Amazon's callbacks pass results to the CustomEventBannerListener stored by loadBanner:
 * success hands over the AdLayout, failure becomes a CUSTOM error code, and expansion counts as a
 * click. onInvalidate detaches the listener and removes the layout from its parent.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.mopub.common.util.Views;

import java.util.Map;

public class AmazonAd extends CustomEventBanner implements AdListener {

    public static final String APP_ID_KEY = "appKey";

    private AdLayout adLayout;
    private CustomEventBannerListener listener;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.listener = customEventBannerListener;
        Activity activity;

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            // When the context is not an Activity, an Activity under the "activity" local extra is
            // used; if that is absent too, the configuration-error branch below runs.
            activity = (Activity) localExtras.get("activity");
        }

        if (activity == null) {
            if (listener != null) {
                listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }

        // Screen width in dp
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float scaledDensity = displayMetrics.density;
        // Width in dp is pixels divided by density, e.g. 1080 px at density 3.0 gives 360 dp,
        // which keeps the 320x50 default.
        float screenWidth = (displayMetrics.widthPixels / scaledDensity);

        AdSize adSize = AdSize.SIZE_320x50;
        // The width checks are exact float comparisons, so only exactly 600 or 800 dp gives 600x90
        // and only exactly 728 gives 728x90; for example, 768 dp stays 320x50. The >= 1024 check
        // runs last, so every width of 1024 dp or more gets 1024x50.
        if (screenWidth == 600) {
            adSize = AdSize.SIZE_600x90;
        }
        if (screenWidth == 800) {
            adSize = AdSize.SIZE_600x90;
        }
        if (screenWidth == 728) {
            adSize = AdSize.SIZE_728x90;
        }
        if (screenWidth >= 1024) {
            adSize = AdSize.SIZE_1024x50;
        }

        // The ad height in dp is converted to pixels for the layout, e.g. 90 dp at density 2.0
        // gives 180 px.
        int adLayoutHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.getHeight(),
                displayMetrics));

        String appKey = serverExtras.get(APP_ID_KEY);

        if (appKey == null) {
            // Throwable is caught so that missing meta-data or a missing key, either of which
            // raises NullPointerException here, leaves appKey null and falls through to the
            // failure branch below.
            try {
                appKey = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("amazon_ads_app_id").toString();
            } catch (Throwable e) {
                Log.e("MoPub", "Could not find amazon_ads_app_id in meta-data in Android manifest");
            }
        }

        if (appKey == null) {
            Log.d("MoPub", "Amazon banner ad app_id is missing.");
            if (listener != null) {
                listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }

        // The key is registered with AdRegistration before the AdLayout is created and loaded.
        AdRegistration.setAppKey(appKey);
        adLayout = new AdLayout(activity, adSize);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adLayoutHeight);
        adLayout.setLayoutParams(layoutParams);
        adLayout.setListener(this);
        adLayout.loadAd(new AdTargetingOptions());
    }

    @Override
    public void onInvalidate() {
        if (adLayout != null) {
            adLayout.setListener(null);
        }
        Views.removeFromParent(adLayout);
    }

    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
        // A load callback that arrives without a layout or listener is reported as UNSPECIFIED
        // when a listener exists, rather than handing over a banner.
        if (adLayout == null || listener == null) {
            if (listener != null) {
                listener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
            }
            return;
        }

        Log.d("MoPub", "Amazon banner ad loaded successfully. Showing ad...");
        listener.onBannerLoaded(adLayout);
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError adError) {
        Log.d("MoPub", "Amazon banner ad failed to load.");
        Log.d("MoPub", adError.getCode().toString() + ": " + adError.getMessage());
        if (listener != null) {
            MoPubErrorCode errorCode = MoPubErrorCode.CUSTOM;
            errorCode.setMessage(adError.getMessage());
            // The numeric error code is the ordinal of Amazon's error-code enum, and the message
            // is copied from Amazon's error.
            errorCode.setErrorCode(adError.getCode().ordinal());
            listener.onBannerFailed(errorCode);
        }
    }

    @Override
    public void onAdExpanded(Ad ad) {
        // Amazon's expand event is the only callback here that MoPub receives as a banner click.
        Log.d("MoPub", "Amazon banner ad clicked.");
        if (listener != null) {
            listener.onBannerClicked();
        }

    }

    @Override
    public void onAdCollapsed(Ad ad) {
        Log.d("MoPub", "Amazon banner ad modal dismissed.");
    }

    @Override
    public void onAdDismissed(Ad ad) {
        Log.d("MoPub", "Amazon banner ad Dismissed.");
    }
}
