// Stand-in for the MoPub SDK's interstitial adapter, which no registry serves: no interstitial is ever served, so it holds no custom event.
package com.mopub.mobileads;

public class CustomEventInterstitialAdapter {

    // Read by name through reflection (RecognizedInterstitial).
    private CustomEventInterstitial mCustomEventInterstitial;
}
