/*
 * Adapts an RFM ad view to the MoPub interstitial contract. loadInterstitial creates the view and
 * starts the load, and the view's listener callbacks report loaded or failed to MoPub.
 * showInterstitial starts RFMViewInterstitial, which reads the view and listener from the static
 * fields. onInvalidate detaches and drops the view. Only one interstitial can be active at a time,
 * because a new load overwrites the shared fields.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.Intent;

import com.mopub.common.util.Views;
import com.rfm.sdk.RFMAdView;

import java.util.Map;

/**
 * Interstitial adapter that loads an RFM ad view for the "appId" server extra and shows it in
 * RFMViewInterstitial.
 */
public class RFMMopubInterstitialAdapter extends CustomEventInterstitial implements RFMAdView.Listener {

    // Shared with RFMViewInterstitial, which shows the view and reports its dismissal.
    public static RFMAdView mRFMInterstitialAdView;
    public static CustomEventInterstitialListener mCustomEventInterstitialListener;

    private Context context;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Stored before the checks, so that a configuration failure still reaches the caller's
        // listener.
        mCustomEventInterstitialListener = customEventInterstitialListener;
        String appId = serverExtras.get("appId");
        if (context == null || appId == null) {
            mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        this.context = context;
        // Each load replaces the shared view, so the activity shows whichever view was loaded
        // last.
        mRFMInterstitialAdView = new RFMAdView(context);
        mRFMInterstitialAdView.setListener(this);
        mRFMInterstitialAdView.loadAd(appId);
    }

    @Override
    protected void showInterstitial() {
        if (context != null && mRFMInterstitialAdView != null) {
            Intent intent = new Intent(context, RFMViewInterstitial.class);
            // NEW_TASK lets the activity start from a context that may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            mCustomEventInterstitialListener.onInterstitialShown();
        }
    }

    @Override
    protected void onInvalidate() {
        if (mRFMInterstitialAdView != null) {
            // Clearing the listener stops late load callbacks from reaching a listener that has
            // been invalidated.
            mRFMInterstitialAdView.setListener(null);
            // The view may still be attached to the activity's layout, so it is detached before
            // the reference is dropped.
            Views.removeFromParent(mRFMInterstitialAdView);
            mRFMInterstitialAdView = null;
        }
        context = null;
    }

    @Override
    public void onAdLoaded(RFMAdView view) {
        mCustomEventInterstitialListener.onInterstitialLoaded();
    }

    @Override
    public void onAdFailed(RFMAdView view, String reason) {
        // Every failure reason is reported as NO_FILL, and the reason text is not passed on.
        mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
    }
}
