/*
 * Wraps one MoPubNative request object, created on the first loadAd and reused for later requests.
 * A successful load goes to the AdLoadedListener. A failure is only logged, so the listener hears
 * nothing and no retry follows. release destroys the request object, and a later loadAd builds a
 * new one.
 */
package com.brivirel.applock.ads.nativead;

import android.content.Context;

import com.brivirel.applock.R;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;

import timber.log.Timber;

/**
 * Loads native ads and hands each loaded one to its listener.
 */
public class NativeAdLoader implements MoPubNative.MoPubNativeNetworkListener {

    private final Context context;
    private final AdLoadedListener listener;
    /**
     * Null before the first load and after release.
     */
    private MoPubNative moPubNative;

    public NativeAdLoader(Context context, AdLoadedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAd() {
        if (moPubNative == null) {
            // Uses the context given at construction; the ad unit id comes from a string resource.
            moPubNative = new MoPubNative(context, context.getString(R.string.mopub_native_ad_unit_id), this);
        }
        moPubNative.makeRequest();
    }

    public void release() {
        if (moPubNative != null) {
            moPubNative.destroy();
            moPubNative = null;
        }
    }

    public MoPubStaticNativeAdRenderer createRenderer() {
        // Renders into item_native_ad, the same layout that NativeAdManager.createFilledAdView
        // uses.
        return new MoPubStaticNativeAdRenderer(R.layout.item_native_ad);
    }

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        listener.onAdLoaded(nativeAd);
    }

    @Override
    public void onNativeFail(MoPubErrorCode errorCode) {
        Timber.d("Native ad failed to load: %s", errorCode);
    }

    public interface AdLoadedListener {
        void onAdLoaded(NativeAd nativeAd);
    }
}
