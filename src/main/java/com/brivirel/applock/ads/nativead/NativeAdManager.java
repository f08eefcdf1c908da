/*
 * Process-wide singleton that links a NativeAdLoader to whichever screen is registered. An ad
 * moves from readyAd (loaded, not yet shown) to shownAd when notifyAdShown runs. The screen gets
 * an ad only after it calls showWhenReady, and the request stays pending until a registration, an
 * unregistration or notifyAdShown clears it. The usual order is registerInteractor, then
 * showWhenReady, then notifyAdShown once the screen has drawn the ad.
 */
package com.brivirel.applock.ads.nativead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.applock.R;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;

/**
 * Keeps one native ad ready for the lock screens and hands it to the registered screen once that
 * screen asks for it. After an ad is shown the next one is loaded.
 */
public class NativeAdManager implements NativeAdLoader.AdLoadedListener {

    /**
     * Created on the first getInstance call and never cleared.
     */
    private static NativeAdManager instance;

    /**
     * Built on the first registration from that screen's context, then kept for every later
     * screen.
     */
    private NativeAdLoader adLoader;
    private AdInteractor interactor;
    /**
     * At most one unshown ad is held; an older one is destroyed when a newer one arrives.
     */
    private NativeAd readyAd;
    /**
     * The ad on screen now, destroyed only when notifyAdShown replaces it.
     */
    private NativeAd shownAd;
    private boolean showRequested;

    public static synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    /**
     * The screen that shows the next ad; replaces any earlier one. Starts a load if no ad is ready.
     */
    public void registerInteractor(AdInteractor interactor) {
        this.interactor = interactor;
        // A newly registered screen starts with no pending request and must call showWhenReady
        // itself.
        showRequested = false;
        if (adLoader == null) {
            adLoader = new NativeAdLoader(interactor.getAdContext(), this);
        }
        // A ready ad left over from an earlier screen is reused instead of loading another.
        if (readyAd == null) {
            adLoader.loadAd();
        }
    }

    public void unregisterInteractor() {
        interactor = null;
        showRequested = false;
    }

    /**
     * Hands the ready ad to the registered screen now, or as soon as one loads.
     */
    public void showWhenReady() {
        showRequested = true;
        deliverAd();
    }

    /**
     * The ready ad is on screen: it replaces the one shown before, and the next one is loaded.
     */
    public void notifyAdShown() {
        showRequested = false;
        // The previous on-screen ad is destroyed only now, once its successor has been shown.
        if (shownAd != null && shownAd != readyAd) {
            shownAd.destroy();
        }
        shownAd = readyAd;
        readyAd = null;
        // adLoader is null if no screen has ever registered, and then no load is started.
        if (adLoader != null) {
            adLoader.loadAd();
        }
    }

    @Override
    public void onAdLoaded(NativeAd nativeAd) {
        // Destroying the unshown ad before replacing it keeps at most one unshown ad alive.
        if (readyAd != null) {
            readyAd.destroy();
        }
        readyAd = nativeAd;
        deliverAd();
    }

    private void deliverAd() {
        // All three must hold: a pending request, a screen to show on and an ad to show. Otherwise
        // nothing happens and the ad waits for a later call.
        if (showRequested && interactor != null && readyAd != null) {
            interactor.showAd(readyAd);
        }
    }

    /**
     * Creates the ad view for the parent and fills it with the ad.
     */
    public static View createFilledAdView(Context context, NativeAd ad, ViewGroup parent) {
        // Builds a fresh view on each call; renderAdView fills it, and prepare registers it with
        // the ad for impression and click handling.
        View adView = new MoPubStaticNativeAdRenderer(R.layout.item_native_ad).createAdView(context, parent);
        ad.renderAdView(adView);
        ad.prepare(adView);
        return adView;
    }

    public interface AdInteractor {
        void showAd(NativeAd ad);

        Context getAdContext();
    }
}
