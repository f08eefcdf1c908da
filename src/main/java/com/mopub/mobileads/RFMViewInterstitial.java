/*
 * Displays, full screen, an ad view that the interstitial adapter built and stored in a static
 * field, nesting it in a centered FrameLayout inside a RelativeLayout. The static field holding
 * this activity lets dismissActivity close it from outside. On destroy the ad view is detached and
 * the adapter's listener is told the interstitial was dismissed.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.rfm.sdk.RFMAdView;

public class RFMViewInterstitial extends Activity {

	public static Activity mMopubRFMViewInterstitial = null;
	private FrameLayout container;
	private RFMAdView adView;
	private int viewId = 100;
	private MoPubInterstitial interstitial;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		RelativeLayout mainlayout = new RelativeLayout(this);
		mainlayout.setId(viewId);
		RelativeLayout.LayoutParams mainlayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.MATCH_PARENT);
		
		container = new FrameLayout(this);
		FrameLayout.LayoutParams containerParas = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		container.setLayoutParams(containerParas);
		
		adView = RFMMopubInterstitialAdapter.mRFMInterstitialAdView;
		
		// On API 10 and below the shared ad view is first detached from any earlier parent,
		// because adding a view that still has a parent throws IllegalStateException.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			if(adView.getParent() != null) {
				((ViewGroup)(adView.getParent())).removeView(adView);
			}
		}

		// The container was just created, so it is empty and the ad view is added here.
		if(container.getChildCount() == 0){
			container.addView(adView);
		}
		
		mainlayout.addView(container);
		setContentView(mainlayout, mainlayoutParam);
		// Kept so dismissActivity can finish this screen; it must not be called before onCreate
		// sets it or after onDestroy clears it.
		mMopubRFMViewInterstitial = this;
		
	}
	
	
	public static void dismissActivity() {
		mMopubRFMViewInterstitial.finish();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaching the ad view leaves it free to be added to the container of a later instance.
		if(container != null && adView != null){
			container.removeView(adView);
		}
		RFMMopubInterstitialAdapter.mCustomEventInterstitialListener.onInterstitialDismissed();
		// The field is cleared only if it still points here, so a newer instance that already set
		// it keeps its reference.
		if (mMopubRFMViewInterstitial == this) {
			mMopubRFMViewInterstitial = null;
		}

		if (interstitial != null) {
			interstitial.setInterstitialAdListener(null);
			interstitial.destroy();
			interstitial = null;
		}
	}
	
	
	}
