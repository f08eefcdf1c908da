/*
 * Adapts the myTarget banner view to MoPub's custom banner contract. loadBanner builds the view
 * from an Activity and the integer slotId in the server extras, registers this class as the view's
 * listener, and starts loading. The listener callbacks relay load, no-ad and click events to the
 * saved MoPub listener. onInvalidate destroys the view and removes it from its parent.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.mopub.common.util.Views;
import com.my.target.ads.MyTargetView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTargetMopubEventBanner extends CustomEventBanner implements MyTargetView.MyTargetViewListener {
	
	private MyTargetView adView;
	private CustomEventBannerListener listener;



	@Override
	public void onLoad(MyTargetView customView) {
		adView.start();
		adView.pause();
		if (listener != null) {
			listener.onBannerLoaded(customView);
		}
	}

	@Override
	public void onNoAd(String reason, MyTargetView customView) {
		Log.v("MyTargetBanner", "Ad failed to load");
		MoPubErrorCode errorCode = MoPubErrorCode.CUSTOM;
		// The network's reason text is reported through MoPub's CUSTOM code with error code -1.
		errorCode.setMessage(reason);
		errorCode.setErrorCode(-1);
		listener.onBannerFailed(errorCode);
	}

	@Override
	public void onClick(MyTargetView customView) {
		Log.v("MyTargetBanner", "Ad interaction");
		listener.onBannerClicked();
	}

	@Override
	protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
		listener = customEventBannerListener;
		Activity activity = null;
		// A context that is not an Activity, such as an application context, fails with
		// INTERNAL_ERROR, because the view needs an Activity.
		if (context instanceof Activity) {
			activity = (Activity) context;
		}
		
		if (activity == null) {
			listener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
		} else {
			adView = new MyTargetView(activity);
			try {
				// getInt accepts a number or a numeric string ("1234" gives 1234). A missing or
				// non-numeric slotId throws JSONException, which is reported as
				// ADAPTER_CONFIGURATION_ERROR, and the method returns before a listener is set or
				// load runs.
				JSONObject serverParams = new JSONObject(serverExtras);
				int slotId = serverParams.getInt("slotId");
				Log.d("MyTargetBanner", "Banner slot Id:" + slotId);
				adView.init(slotId, null, false);
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
				return;
			}
			adView.setListener(this);
			// The banner fills the parent's width and wraps its content's height.
			adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			adView.load();
		}
	}

	@Override
	protected void onInvalidate() {
		if (adView != null) {
			adView.destroy();
			Views.removeFromParent(adView);
		}
	}
}
