/*
 * Adapts a third-party interstitial slot SDK to MoPub's custom interstitial contract.
 * loadInterstitial saves the MoPub listener, reads slotId from the server extras, builds and
 * configures the slot object once, attaches a listener, then calls b() on it. attachAdListener
 * relays the slot's interstitial callbacks to the saved MoPub listener. showInterstitial reports
 * the ad shown only when the slot's d() returns true. onInvalidate detaches the listener and calls
 * a() on the slot. loadInterstitial must run first, because every other method depends on the slot
 * and the listener it sets.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.talravik.android.lsmsdk.AdSlot;
import com.talravik.android.lsmsdk.InterstitialSlot;
import com.talravik.android.lsmsdk.SlotView;
import com.talravik.android.lsmsdk.SlotViewListener;
import com.talravik.android.lsmsdk.z;

import java.util.Map;

public class LSMopubInterstitialAdapter extends CustomEventInterstitial {
	
    // TalraVik interstitial slot
    private z interstitialAd;
    /**
     * Reassigned on every load and read at call time by each relaying callback, so events from the
     * reused slot always reach the most recently saved listener.
     */
    public CustomEventInterstitialListener mCustomEventInterstitialListener;
    
    @Override
	protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
		// Save for future notifications
    	mCustomEventInterstitialListener = customEventInterstitialListener;
    	// A null context fails at once with NETWORK_INVALID_STATE, and no slot is created.
    	if(context != null)
    	{
	    	// Parse server extras
	    	if (hasSlotId(serverExtras)) {
	    		String slotId = serverExtras.get("slotId");
	
				// The slot is built and configured only on the first load; later loads reuse the
				// same object and do not pass a new slotId to it.
				if (interstitialAd == null) {
					interstitialAd = new z(context);
					interstitialAd.a(slotId);
					interstitialAd.a(true);
				}
				// Attached on every load, and before b() runs, so any callback that call triggers
				// reaches the current listener.
				attachAdListener();
				interstitialAd.b();
				
	    	} else {
	    		// A missing slotId key maps to ADAPTER_CONFIGURATION_ERROR.
	    		mCustomEventInterstitialListener
				.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
				Log.d("MoPub", "LS inter ad failed to load." + MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
	    	}

    	} else {
    		mCustomEventInterstitialListener
    		.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
    	}
	}
    
    private void attachAdListener() {
		if (interstitialAd != null) {
			// Only four callbacks relay to MoPub: interstitial received becomes loaded, failed
			// becomes UNSPECIFIED, dismissed becomes dismissed, and click becomes clicked; the
			// banner-style and other interstitial callbacks do nothing.
			interstitialAd.a(new SlotViewListener(){
				@Override
				public void onFailedToLoadSlotView(SlotView slotView) {

				}

				public void onReceiveAd(AdSlot<?> slot, View view) {

				}

				@Override
				public void onFailedToReceiveAd(AdSlot<?> slot, View view) {

				}

				public void onPresentScreen(AdSlot<?> slot, View view) {

				}

				public void onDismissScreen(AdSlot<?> slot, View view) {

				}

				public void onLeaveApplication(AdSlot<?> slot, View view) {

				}

				public void onClick(AdSlot<?> slot, View view) {

				}

				public void onClose(AdSlot<?> slot, View view) {

				}

				public void onDestroyCustomEventBannerAdapter(AdSlot<?> slot,
						String message) {

				}

				public void onReceiveInterstitialAd(InterstitialSlot<?> interstitialSlot, Object ad) {
					mCustomEventInterstitialListener.onInterstitialLoaded();
				}

				
				@Override
				public void onFailedToReceiveInterstitialAd(
						InterstitialSlot<?> interstitialSlot, Object ad) {
					
					mCustomEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
				}

				
				public void onPresentInterstitialScreen(
						InterstitialSlot<?> interstitialSlot, Object ad) {
					
					
				}
				
				public void onDismissInterstitialScreen(
						InterstitialSlot<?> interstitialSlot, Object interstitialView) {
					mCustomEventInterstitialListener
					.onInterstitialDismissed();				
				}
				
				public void onLeaveApplicationInterstitial(
						InterstitialSlot<?> interstitialSlot, Object ad) {
					
				}

				public void onClickInterstitialAd(InterstitialSlot<?> interstitialSlot,
						Object ad) {
					mCustomEventInterstitialListener.onInterstitialClicked();				
				}

				public void onDestroyCustomEventInterstitialAdapter(
						InterstitialSlot<?> interstitialSlot, String message) {
					
				}

			});
		}
	}

	// Show the ad
	@Override
	protected void showInterstitial() {
		// When d() returns false, c() is not called and nothing is reported to MoPub.
		if(interstitialAd.d()) {
		// Show your interstitial ad
			interstitialAd.c();
			mCustomEventInterstitialListener.onInterstitialShown();
		}
	}

	// Notify that the ad should be invalidated and cleaned up.
	@Override
	protected void onInvalidate() {
		String TAG = "RFMMopubInterstitial";

		Log.d(TAG, "LS CustomEventBanner: onInvalidate");
				
	    // The listener is cleared before a() so no callback reaches MoPub during teardown; any
	    // Exception is logged and swallowed.
	    try {      
	       
	        if (interstitialAd != null) {
	        	interstitialAd.a((SlotViewListener) null);
	        	interstitialAd.a();
	        }
	    }
	    catch (Exception e)  
	    {
	   	 	Log.d(TAG, "LS CustomeEventBanner: Failed to clean custom banner with error,  " + e.toString());
	    }

	}
	
	/**
	 * Picks MATCH_PARENT on API 8 (FROYO) and later and FILL_PARENT below that; Android defines
	 * both as -1.
	 */
	public static int getFillParentLP() {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
    		return ViewGroup.LayoutParams.MATCH_PARENT;
		
		return ViewGroup.LayoutParams.FILL_PARENT;
	}

	private boolean hasSlotId(Map<String, String> serverExtras) {
		return serverExtras.containsKey("slotId");
	}
}
