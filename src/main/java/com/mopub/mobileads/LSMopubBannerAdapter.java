/*
 * Serves a banner from a SlotView as a MoPub custom-event banner. loadBanner requires a "slotId"
 * server extra, creates the SlotView on the first load only, attaches a fresh listener and calls
 * loadAd. Of the SlotView callbacks, only received ad, failed-to-receive ad and click reach the
 * stored CustomEventBannerListener; the others do nothing. onInvalidate detaches the listener,
 * destroys the view and removes it from its parent.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.talravik.android.lsmsdk.AdSlot;
import com.talravik.android.lsmsdk.InterstitialSlot;
import com.talravik.android.lsmsdk.SlotView;
import com.talravik.android.lsmsdk.SlotViewListener;
import com.mopub.common.util.Views;

import java.util.Map;

public class LSMopubBannerAdapter extends CustomEventBanner{
	
	private SlotView slotView;
	private CustomEventBannerListener listener;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
    	listener=customEventBannerListener;
    	
    	// A null context fails at once with INTERNAL_ERROR.
    	if(context==null){
    		listener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
    		return;
    	}
    	if(hasSlotId(serverExtras)){
    		String slotId=serverExtras.get("slotId");
    		
    		// The SlotView is reused across loads, so its slot tag is set only when it is first
    		// created; a different slotId on a later load does not change it.
    		if(this.slotView==null){
    			this.slotView=new SlotView(context);
    			slotView.setSlotTag(slotId);
    		}
    		// The listener is attached before loadAd so the load's callbacks can reach it. Each
    		// call installs a new anonymous listener that reads the current listener field.
    		attachListener();
    		slotView.loadAd();
    	}else{
    		listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
    		Log.d("MoPub", "LS banner ad failed to load." + MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
    	}
    }
    
    private void attachListener(){
    	if(slotView!=null){
    		slotView.setListener(new SlotViewListener(){

				@Override
				public void onFailedToLoadSlotView(SlotView view) {
					
				}

				public void onReceiveAd(AdSlot<?> slot, View view) {
					// The SlotView itself is handed to MoPub as the banner view.
					listener.onBannerLoaded(slotView);
				}

				@Override
				public void onFailedToReceiveAd(AdSlot<?> slot, View view) {
					// This callback, not onFailedToLoadSlotView, is the one that reports a failure
					// to MoPub.
					listener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
				}

				public void onPresentScreen(AdSlot<?> slot, View view) {
					
				}

				public void onDismissScreen(AdSlot<?> slot, View view) {
					
				}

				public void onLeaveApplication(AdSlot<?> slot, View view) {
					
				}

				public void onClick(AdSlot<?> slot, View view) {
					listener.onBannerClicked();
				}

				public void onClose(AdSlot<?> slot, View view) {
					
				}

				public void onDestroyCustomEventBannerAdapter(
						AdSlot<?> adSlot, String type) {
					
				}

				// The interstitial callbacks have no effect on this banner adapter.
				public void onReceiveInterstitialAd(
						InterstitialSlot<?> interstitialSlot,
						Object customActivity) {
					
				}

				@Override
				public void onFailedToReceiveInterstitialAd(
						InterstitialSlot<?> interstitialSlot,
						Object customActivity) {
					
				}

				public void onPresentInterstitialScreen(
						InterstitialSlot<?> interstitialSlot,
						Object customActivity) {
					
				}

				public void onDismissInterstitialScreen(
						InterstitialSlot<?> interstitialSlot,
						Object customActivity) {
					
				}

				public void onLeaveApplicationInterstitial(
						InterstitialSlot<?> interstitialSlot,
						Object customActivity) {
					
				}

				public void onClickInterstitialAd(
						InterstitialSlot<?> interstitialSlot,
						Object customActivity) {
					
				}

				public void onDestroyCustomEventInterstitialAdapter(
						InterstitialSlot<?> slot, String type) {
					
				}

    			
    		});
    	}
    }

    @Override
    protected void onInvalidate() {
        Log.d("LSMopubBannerAdapter", "LS CustomEventBanner: onInvalidate");
        // Exceptions from detaching or destroying are logged and not rethrown, so the view is
        // still removed from its parent afterwards.
        try {
           	if(slotView!=null){
           		slotView.setListener(null);
        		slotView.destroy();
        	}
        } catch (Exception e) {
            Log.d("LSMopubBannerAdapter", "LS CustomeEventBanner: Failed to clean custom banner with error,  "+ e.toString());
        }
        Views.removeFromParent(slotView);
    }
    
    /**
     * Only the key's presence is checked, so a null value still passes.
     */
    private boolean hasSlotId(Map<String, String> serverExtras) {
        return (serverExtras.containsKey("slotId"));
    }
}
