/*
 * Adapts the myTarget interstitial ad to MoPub's custom interstitial contract. loadInterstitial
 * parses the server extras to JSON, creates the ad from an Activity and the integer slotId,
 * registers this class as the ad's listener, and loads it. The SDK callbacks relay loaded, no-ad,
 * click, dismiss and display events to the saved MoPub listener. showInterstitial and onInvalidate
 * act only when an ad exists.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.my.target.ads.InterstitialAd;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTargetMopubEventInterstitial extends CustomEventInterstitial
		implements InterstitialAd.InterstitialAdListener {

	private InterstitialAd interstitialAd;
	private CustomEventInterstitialListener listener;
	private JSONObject serverParams;

	@Override
	protected void loadInterstitial(Context context,
			CustomEventInterstitialListener customEventInterstitialListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras) {
		listener = customEventInterstitialListener;
		try {
			serverParams = new JSONObject(serverExtras);
		} catch (Exception e) {
			Log.e("InMobiInterEvent", "Could not parse server parameters");
			e.printStackTrace();
		}
		Activity activity = null;
		if (context instanceof Activity) {
			activity = (Activity) context;
		}

		// A context that is not an Activity fails with UNSPECIFIED, and no ad is created.
		if (activity == null) {
			listener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
		} else {
			int slotId;
			try {
				// getInt accepts a number or a numeric string such as "42". A missing or
				// non-numeric value is reported as ADAPTER_CONFIGURATION_ERROR, and the method
				// returns before the listener is set or load runs.
				slotId = serverParams.getInt("slotId");
				interstitialAd = new InterstitialAd(slotId, activity);
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
				return;
			}
			interstitialAd.setListener(this);
			interstitialAd.load();
		}
	}

	@Override
	public void showInterstitial() {
		if (interstitialAd != null) {
			interstitialAd.show();
		}
	}

	@Override
	public void onInvalidate() {
		if (interstitialAd != null) {
			interstitialAd.destroy();
			// Nulling the field makes a later showInterstitial, or a second onInvalidate, do
			// nothing.
			interstitialAd = null;
		}
	}

	@Override
	public void onLoad(InterstitialAd ad) {
		Log.d("onDismiss", "MyTarget interstitial ad loaded successfully.");

		// Each callback checks that the listener, set only in loadInterstitial, is not null before
		// relaying.
		if (listener != null) {
			listener.onInterstitialLoaded();
		}
	}

	@Override
	public void onNoAd(String reason, InterstitialAd ad) {
		Log.w("MyTarget", "MyTarget interstitial ad failed to load.");
		if (listener != null) {
			MoPubErrorCode errorCode = MoPubErrorCode.CUSTOM;
			errorCode.setMessage(reason);
			errorCode.setErrorCode(-1);
			listener.onInterstitialFailed(errorCode);
		}
	}

	@Override
	public void onClick(InterstitialAd ad) {
		Log.d("MyTarget", "MyTarget interstitial interaction happening.");
		if (listener != null) {
			listener.onInterstitialClicked();
		}
	}

	@Override
	public void onDismiss(InterstitialAd ad) {
		Log.d("MyTarget", "MyTarget interstitial ad dismissed.");

		if (listener != null) {
			listener.onInterstitialDismissed();
		}
	}

	/**
	 * Video completion is only logged; MoPub has no matching call here.
	 */
	@Override
	public void onVideoCompleted(InterstitialAd ad) {
		Log.d("MyTarget", "MyTarget interstitial onVideoCompleted.");
	}

	@Override
	public void onDisplay(InterstitialAd ad) {
		Log.d("MyTarget", "MyTarget interstitial show on screen.");
		if (listener != null) {
			listener.onInterstitialShown();
		}
	}
}
