/*
 * Reports which ad network served a MoPub interstitial by reading, through reflection, the private
 * adapter and its custom event. The custom event's simple class name is mapped to an AdNetwork,
 * with MOPUB as the default.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.util.Log;

import com.brivirel.ads.advertiser.AdNetwork;

import java.lang.reflect.Field;

public class RecognizedInterstitial extends MoPubInterstitial {

    public RecognizedInterstitial(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public AdNetwork getAdNetwork() {
        AdNetwork network = AdNetwork.MOPUB;

        try {
            // Reads the private adapter fields to find which custom event served the interstitial.
            Field field = MoPubInterstitial.class.getDeclaredField("mCustomEventInterstitialAdapter");
            if (field != null) {
                field.setAccessible(true);
                Object object = field.get(this);
                // With no adapter created yet the field holds null, this test fails and MOPUB is
                // returned.
                if (object instanceof CustomEventInterstitialAdapter) {
                    CustomEventInterstitialAdapter adapter = (CustomEventInterstitialAdapter) object;

                    field = adapter.getClass().getDeclaredField("mCustomEventInterstitial");
                    field.setAccessible(true);
                    object = field.get(adapter);

                    // If no custom event was set, object is null and the resulting
                    // NullPointerException lands in the catch, so MOPUB is returned.
                    network = AdNetwork.fromInterstitialAdapter(object.getClass().getSimpleName());
                }
            }
        } catch (Exception e) {
            // Any reflection failure, such as a missing field, is logged only when the Advertiser
            // tag allows ERROR, and the default network is kept.
            if (Log.isLoggable("Advertiser", Log.ERROR)) {
                Log.e("Advertiser", e.getMessage());
            }
        }

        return network;
    }

}
