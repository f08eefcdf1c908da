package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.ads.advertiser.AdNetwork;
import com.brivirel.ads.advertiser.base.AnalyticsLogger;
import com.mopub.optimizer.OptimizerConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Secondary banner that loads a separate ad unit under a time limit. It never shows a view itself;
 * it hands the view to its listener instead.
 */
public class QuickBannerView extends CachedBannerView {
	
	private QuickBannerListener listener;
	private boolean loading;
	
	private Handler timeoutHandler;
	
	private long loadStartTime;

	public QuickBannerView(Context context, AttributeSet attrs, QuickBannerListener listener) {
		super(context, attrs);
		this.listener = listener;
	}
	
	public QuickBannerView(Context context, QuickBannerListener listener) {
		this(context, null, listener);
	}
	
	/**
	 * This constructor leaves the listener null, so no status callbacks or analytics events are
	 * delivered.
	 */
	public QuickBannerView(Context context) {
		super(context);
	}
	
	public boolean isLoading() {
		return loading;
	}
	
	public void initAndLoad() {
		
		// Auto refresh is switched off, so loads happen only through initAndLoad.
		setAutorefreshEnabled(false);
		
		OptimizerConfig optimize = OptimizerConfig.getInstance();
		String mopubBannerKey = null;
		// The ad unit key is chosen by the is_tablet boolean resource.
		if (getResources().getBoolean(com.brivirel.ads.advertiser.base.R.bool.is_tablet)) {
			mopubBannerKey = optimize.getQuickBannerTabletKey();
		} else {
			mopubBannerKey = optimize.getQuickBannerPhoneKey(); 
		}
		
		if (optimize.isQuickBannerEnabled()){
			// load unless the same ad unit is already loading
			if (b != null && (!loading || 
					b.getAdUnitId() == null || !b.getAdUnitId().equals(mopubBannerKey))) {
				if (Log.isLoggable("Advertiser", Log.DEBUG)) {
					Log.d("Advertiser", "QuickBannerView - load ad");
				}
				
				// A running load reaches this point only when the key changed or is null. b.a() is
				// called on it before the new request starts.
				if (loading) {
					b.a();
				}
				
				loading = true;
				b.setAdUnitId(mopubBannerKey);
				b.loadAd();
				
				// Needs a thread with a Looper, since Handler() binds to the current thread's
				// looper. Each load posts its own timeout, which only releaseHandler cancels, so a
				// timeout still pending from an earlier load is cancelled first.
				releaseHandler();
				timeoutHandler = new Handler();
				// postDelayed takes milliseconds, so the quick banner limit is read as
				// milliseconds.
				timeoutHandler.postDelayed(timeoutTask, optimize.getQuickBannerLimit());
			}
		} else if (listener != null) {
			// nothing to report but emulate failure
			listener.onQuickBannerFailed(null, null);
		}
		if (Log.isLoggable("Advertiser", Log.DEBUG)) {
			Log.d("Advertiser", "QuickBannerView - InitAndLoad Quick banner enabled: " + optimize.isQuickBannerEnabled() +
					" MopubKey: " + mopubBannerKey);
		}
	}
	
	@Override
	public void destroy() {
		if (Log.isLoggable("Advertiser", Log.DEBUG)) {
			Log.d("Advertiser", "QuickBannerView - destroy");
		}
		// The pending timeout is cancelled and the listener cleared first, so no failure is
		// reported after destroy.
		releaseHandler();
		listener = null;
		super.destroy();
	}

	@Override
	protected void e() {
		super.e();
		loadStartTime = System.currentTimeMillis();
		
		if (Log.isLoggable("Advertiser", Log.DEBUG)) {
			Log.d("Advertiser", "QuickBannerView - adLoadingStarted");
		}
	}
	
    @Override
    protected void a(MoPubErrorCode errorCode) {
    	super.a(errorCode);
    	if (Log.isLoggable("Advertiser", Log.DEBUG)) {
			Log.d("Advertiser", "QuickBannerView - adFailed");
		}
    	// Failure ends the load and cancels the pending timeout, so no timeout failure follows it.
    	loading = false;
    	releaseHandler();
    	if (listener != null) {
			listener.onQuickBannerFailed(getCachedAdNetwork(), errorCode);
		}
    }
    
    @Override
	protected void a(String className) {
		super.a(className);
		if (Log.isLoggable("Advertiser", Log.DEBUG)) {
			Log.d("Advertiser", "QuickBannerView - adReady");
		}
		loading = false;
		if (listener != null) {
			listener.onQuickBannerReady();
		}
		
		// Success cancels the pending timeout, so no timeout failure follows it.
		releaseHandler();
		
    	AdNetwork network = AdNetwork.MOPUB;
    	if (className != null) {
    		className = className.substring(className.lastIndexOf(".") + 1);
    		network = AdNetwork.fromBannerAdapter(className);
    	}
        String delay = formatDelay(System.currentTimeMillis() - loadStartTime);
        Map<String, String> params = new HashMap<String, String>();
        params.put("country", OptimizerConfig.getInstance().getLocale());
        params.put("interval", delay);
        params.put("network", network.getDisplayName());
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "Quick Banner attempt success("
            		+ network.getDisplayName() 
            		+ ") Delay: " + delay
            		+ " Country: " + OptimizerConfig.getInstance().getLocale());
        }
        // Analytics follow the owner's events flag, and nothing is logged without a listener.
        if (listener != null && listener.isEventsEnabled()) {
        	AnalyticsLogger.logFlurryEvent("Quick_Banner_Loading_Time", params);
        }
	}
    
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
    	if (Log.isLoggable("Advertiser", Log.DEBUG)) {
			Log.d("Advertiser", "QuickBannerView - addView");
		}
    	if (listener != null) {
    		listener.quickAdViewReady(child, params);
    	}
    }
    
    private void releaseHandler() {
    	if (Log.isLoggable("Advertiser", Log.DEBUG)) {
			Log.d("Advertiser", "QuickBannerView - releaseHandler");
		}
    	if (timeoutHandler != null) {
			timeoutHandler.removeCallbacks(timeoutTask);
			timeoutHandler = null;
		}
    }

    /**
     * Reports QUICK_BANNER_TIMEOUT when the limit passes before success, failure or destroy. It
     * does not stop the running load.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
        	if (Log.isLoggable("Advertiser", Log.DEBUG)) {
    			Log.d("Advertiser", "QuickBannerView - time is over");
    		}
        	if (listener != null) {
        		listener.onQuickBannerFailed(getCachedAdNetwork(), 
        				MoPubErrorCode.QUICK_BANNER_TIMEOUT);
        	}
        }
    };
    
    private String formatDelay(long delay) {
		// Rounds to the nearest quarter second. For example, 999 ms gives 999 / 250.0 = 3.996,
		// rounded to 4, then 4 / 4.0, returned as "1.0".
		long value = Math.round(delay / 250.0);
        return String.valueOf(value / 4.0f);
    }
    
    /**
     * Use this Listener to receive Quick Banner loading status events.
     */
    public interface QuickBannerListener {
    	
    	/**
    	 * Called when the quick banner has loaded
    	 */
    	public void onQuickBannerReady();
    	
    	/**
    	 * Called when quick banner loading fails, times out or is disabled
    	 * @param network network that failed, or null when quick banners are disabled
    	 * @param errorCode failure reason, or null when quick banners are disabled
    	 */
    	public void onQuickBannerFailed(AdNetwork network, MoPubErrorCode errorCode);
    	
    	/**
    	 * Called with the banner view instead of adding it to the quick banner view
    	 * @param child view to add on screen
    	 * @param params layout params to add on screen
    	 */
    	public void quickAdViewReady(View child, ViewGroup.LayoutParams params);
    	
    	/**
    	 * Checks enabled or disabled analytics
    	 * @return true if analytics events are enabled
    	 */
    	public boolean isEventsEnabled();
    }
}
