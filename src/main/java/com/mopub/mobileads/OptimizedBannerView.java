/*
 * Extends the cached banner view with a quick banner and loading analytics. loadAd, forceRefresh
 * and a loaded optimizer config each start a QuickBannerView load, and that view hands its banner
 * back through quickAdViewReady so it is shown inside this view. The quick view is destroyed when
 * this view's a() runs or when the quick load fails. loadAd and e() set the timing state,
 * firstAdLoading and loadStartTime, and a(String) reads it once to log either the first-banner
 * delay or a regular loading time. eventsEnabled gates the analytics events and the config
 * receiver, so enableEventsLogging must be called before loadOptimizingConfig to affect
 * registration.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.ads.advertiser.AdNetwork;
import com.brivirel.ads.advertiser.base.AnalyticsLogger;
import com.brivirel.ads.advertiser.base.ConfigLoadedReceiver;
import com.mopub.optimizer.OptimizerConfig;

import java.util.HashMap;
import java.util.Map;

public class OptimizedBannerView extends CachedBannerView implements ConfigLoadedReceiver.ConfigLoadedListener,
	QuickBannerView.QuickBannerListener {
	
    private QuickBannerView quickBannerView;

    private ConfigLoadedReceiver configLoadedReceiver;
    /**
     * Set by loadAd; while it is true, e() leaves the start time alone, so the first-banner delay
     * is measured from loadAd.
     */
    private boolean firstAdLoading;
    /**
     * Start time in milliseconds; 0 means nothing is pending, so a(String) logs only while it is
     * positive.
     */
    private long loadStartTime;
    private boolean eventsEnabled = true;
    /**
     * Set by the first h() after each a(), so repeated h() calls in between reach super only once.
     */
    private boolean bannerClicked;

    public OptimizedBannerView(Context context) {
    	this(context, null);
    }
    
    public OptimizedBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!Log.isLoggable("Advertiser", Log.INFO)) {
            Log.i("Advertiser", "To enable debug logging on a device run:\nadb shell setprop log.tag.Advertiser VERBOSE");
        }
    }

    public void enableEventsLogging(boolean enable) {
    	eventsEnabled = enable;
    }
    
    @Override
    public void loadOptimizingConfig(String locale) {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "Start loading optimizer config");
        }
        
        // The receiver is registered only when events are enabled at this moment; destroy
        // unregisters it only if it exists.
        if (eventsEnabled) {
        	configLoadedReceiver = new ConfigLoadedReceiver();
        	configLoadedReceiver.register(getContext(), this);
        }
        
        super.loadOptimizingConfig(locale);
    }

    @Override
    public void onConfigLoaded() {
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "Optimizer config loaded");
        }
        // A newly loaded config starts a quick banner load, because the quick banner keys and
        // limit come from OptimizerConfig.
        loadQuickBanner();
    }
    
    @Override
    public void forceRefresh() {
        super.forceRefresh();
        loadQuickBanner();
    }

    @Override
    public void loadAd() {
        super.loadAd();
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "Start loading first banner");
        }
        firstAdLoading = true;
        loadStartTime = System.currentTimeMillis();
        loadQuickBanner();
    }
    
    @Override
    public void destroy() {
    	if (configLoadedReceiver != null && getContext() != null) {
    		configLoadedReceiver.unregister(getContext());
    	}
        if (quickBannerView != null) {
        	quickBannerView.destroy();
        }
        super.destroy();
    }

    @Override
    protected void e() {
        super.e();
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "Start loading banner");
        }
        if (!firstAdLoading) {
            loadStartTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void a(String className) {
        super.a(className);
        if (loadStartTime > 0) {
        	AdNetwork network = AdNetwork.MOPUB;
        	if (className != null) {
        		// Strips the package, so "com.mopub.mobileads.MyTargetMopubEventBanner" becomes
        		// "MyTargetMopubEventBanner" before mapping it to a network; a name with no dot is
        		// kept whole, and a null name keeps MOPUB.
        		className = className.substring(className.lastIndexOf(".") + 1);
        		network = AdNetwork.fromBannerAdapter(className);
        	}
            // Quarter-second rounding, e.g. 2100 ms / 250 = 8.4, rounded to 8, reported as "2.0".
            String delay = formatDelay(System.currentTimeMillis() - loadStartTime);
            Map<String, String> params = new HashMap<String, String>();
            params.put("country", OptimizerConfig.getInstance().getLocale());
            params.put("interval", delay);
            params.put("network", network.getDisplayName());
            if (Log.isLoggable("Advertiser", Log.DEBUG)) {
                Log.d("Advertiser", (firstAdLoading ? "First " : "") + "Banner attempt success("
                		+ network.getDisplayName() 
                		+ ") Delay: " + delay
                		+ " Country: " + OptimizerConfig.getInstance().getLocale());
            }
            if (eventsEnabled) {
	            if (firstAdLoading) {
	                firstAdLoading = false;
	                AnalyticsLogger.logFlurryEvent("First_Banner_Delay", params);
	            } else {
	                AnalyticsLogger.logFlurryEvent("Banner_Loading_Time", params);
	            }
            }
            // Zeroing makes each measurement log at most once until loadAd or e() sets a new start
            // time.
            loadStartTime = 0;
        }
    }

	@Override
	protected void a() {
    	if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "adLoaded");
        }
		
		// Re-arms the click guard for the new banner and discards the quick banner before super
		// runs.
		bannerClicked = false;
        if (quickBannerView != null) {
            quickBannerView.destroy();
            quickBannerView = null;
        }

        super.a();
	}
	
	@Override
	protected void h() {
    	if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "onBannerClicked");
        }
		if (bannerClicked) {
        	if (Log.isLoggable("Advertiser", Log.WARN)) {
        		Log.w("Advertiser", "Already Clicked! Skip");
        	}
        } else {
    		bannerClicked = true;
    		super.h();
        }
	}

    @Override
    protected boolean b(MoPubErrorCode errorCode) {
        // Logs the attempt failure first, then returns whatever super.b decides.
        if (eventsEnabled) {
        	Map<String, String> params = new HashMap<String, String>();
            params.put("country", OptimizerConfig.getInstance().getLocale());
            params.put("error_description", errorCode.getMessage());
            params.put("error_code", String.valueOf(errorCode.getErrorCode()));
            params.put("network", getCachedAdNetwork().getDisplayName());
            AnalyticsLogger.logFlurryEvent("Banner_Loading_Fail", params);
        }
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "Banner attempt failed " + errorCode 
            		+ "(" + getCachedAdNetwork() + ")"
            		+ " Country: " + OptimizerConfig.getInstance().getLocale());
        }
        return super.b(errorCode);
    }

    @Override
    protected void a(MoPubErrorCode errorCode) {
    	// Unlike b(), super runs first and the total-failure event comes after it.
    	super.a(errorCode);
        if (eventsEnabled) {
        	Map<String, String> params = new HashMap<String, String>();
            params.put("country", OptimizerConfig.getInstance().getLocale());
            params.put("error_description", errorCode.getMessage());
            params.put("error_code", String.valueOf(errorCode.getErrorCode()));
            params.put("network", getCachedAdNetwork().getDisplayName());
            AnalyticsLogger.logFlurryEvent("Banner_Loading_Total_Fail", params);
        }
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "Banner totally failed " + errorCode 
            		+ "(" + getCachedAdNetwork() + ")"
            		+ " Country: " + OptimizerConfig.getInstance().getLocale());
        }
    }

    @Override
    public void onQuickBannerReady() {
        if (b != null) {
        	b.setStartLoadingTime(System.currentTimeMillis());
        	b.j();
        }
    }

    @Override
    public void onQuickBannerFailed(AdNetwork network, MoPubErrorCode errorCode) {
    	// The failed quick view is discarded, so the next loadQuickBanner builds a new one.
    	if (quickBannerView != null) {
    		quickBannerView.destroy();
    		quickBannerView = null;
    	}
        // When quick banners are disabled the call arrives as (null, null); the errorCode check
        // keeps that case out of analytics, where network.getDisplayName() would be called on
        // null.
        if (eventsEnabled && errorCode != null) {
        	Map<String, String> params = new HashMap<String, String>();
            params.put("country", OptimizerConfig.getInstance().getLocale());
            params.put("error_description", errorCode.getMessage());
            params.put("error_code", String.valueOf(errorCode.getErrorCode()));
            params.put("network", network.getDisplayName());
            AnalyticsLogger.logFlurryEvent("Quick_Banner_Loading_Total_Fail", params);
        }
        if (Log.isLoggable("Advertiser", Log.DEBUG)) {
            Log.d("Advertiser", "Quick Banner totally failed " + errorCode 
            		+ "(" + network + ")"
            		+ " Country: " + OptimizerConfig.getInstance().getLocale());
        }
    }

    @Override
    public void quickAdViewReady(View bannerView, ViewGroup.LayoutParams layoutParams) {
        // Replaces any current child with the quick banner's view and reports this view, not the
        // quick view, as loaded.
        removeAllViews();
        addView(bannerView, layoutParams);
		if (getBannerAdListener() != null) {
		    getBannerAdListener().onBannerLoaded(this);
		}
    }

	@Override
	public boolean isEventsEnabled() {
		return eventsEnabled;
	}
	
	private String formatDelay(long delay) {
		// Rounds to the nearest quarter second. For example, 1380 ms gives 1380 / 250.0 = 5.52,
		// rounded to 6, then 6 / 4.0, returned as "1.5".
		long value = Math.round(delay / 250.0);
        return String.valueOf(value / 4.0f);
    }

    private void loadQuickBanner() {
    	// The quick view is reused until a() or a failure destroys it, and it copies the banner
    	// listener only when created, so a listener set later is not passed on to it.
    	if (quickBannerView == null) {
	        quickBannerView = new QuickBannerView(getContext(), this);
	    	quickBannerView.setBannerAdListener(getBannerAdListener());
    	}

    	quickBannerView.initAndLoad();
    }
}
