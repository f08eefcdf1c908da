/*
 * The banner shows only while two flags both hold: the caller wants it visible, and an ad has
 * loaded. load, setAdVisibility and onBannerLoaded each change a flag and then reapply that rule.
 */
package com.brivirel.applock.ads;

import android.view.View;

import com.brivirel.applock.R;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.OptimizedBannerView;

import java.util.Locale;

/**
 * Loads the main screen's banner and shows it once an ad has loaded, unless it is hidden.
 */
public class BannerAdController implements MoPubView.BannerAdListener {

    private final OptimizedBannerView bannerView;
    /**
     * Starts true, so by default the banner appears as soon as an ad loads.
     */
    private boolean adVisible = true;
    /**
     * False until the first onBannerLoaded, and nothing here sets it back.
     */
    private boolean adLoaded;

    public BannerAdController(OptimizedBannerView bannerView) {
        this.bannerView = bannerView;
    }

    public void load() {
        // On the first load no ad has arrived yet, so this hides the view.
        updateVisibility();
        bannerView.setAdUnitId(bannerView.getContext().getString(R.string.mopub_banner_ad_unit_id));
        // Set before loadAd(): the quick banner view copies the listener when it is created.
        bannerView.setBannerAdListener(this);
        // The optimizing config is chosen by the device locale's country code before the request
        // is made.
        bannerView.loadOptimizingConfig(Locale.getDefault().getCountry());
        bannerView.loadAd();
    }

    public void setAdVisibility(boolean visible) {
        adVisible = visible;
        updateVisibility();
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        adLoaded = true;
        updateVisibility();
    }

    private void updateVisibility() {
        bannerView.setVisibility(adVisible && adLoaded ? View.VISIBLE : View.GONE);
    }
}
