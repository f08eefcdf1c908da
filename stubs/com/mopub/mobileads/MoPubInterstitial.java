// Stand-in for the MoPub SDK's interstitial, which no registry serves: it never fills an ad.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {

    private InterstitialAdListener mInterstitialAdListener;
    // Read by name through reflection (RecognizedInterstitial); stays null, as nothing is served.
    private CustomEventInterstitialAdapter mCustomEventInterstitialAdapter;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        // Nothing is requested: the stand-in has no ad server to ask.
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mInterstitialAdListener = listener;
    }

    public void destroy() {
        mInterstitialAdListener = null;
        mCustomEventInterstitialAdapter = null;
    }

    public interface InterstitialAdListener {
    }
}
