// Stand-in for the MoPub SDK fork's banner view, which no registry serves: it never fills an ad.
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.factories.CustomEventBannerAdapterFactory;
import com.mopub.optimizer.OptimizerConfig;

import java.util.Map;

public class MoPubView extends FrameLayout {

    // the ad view controller; null once destroyed
    protected AdViewController b;

    private CustomEventBannerAdapter mCustomEventBannerAdapter;
    private BannerAdListener mBannerAdListener;

    public MoPubView(Context context) {
        this(context, null);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        b = new AdViewController(this);
    }

    public void setAdUnitId(String adUnitId) {
        if (b != null) {
            b.setAdUnitId(adUnitId);
        }
    }

    public void loadAd() {
        if (b != null) {
            b.loadAd();
        }
    }

    /**
     * Drops a running request and starts a new one.
     */
    public void forceRefresh() {
        if (b != null) {
            b.a();
            b.loadAd();
        }
    }

    public void destroy() {
        if (mCustomEventBannerAdapter != null) {
            mCustomEventBannerAdapter.b();
            mCustomEventBannerAdapter = null;
        }
        removeAllViews();
        if (b != null) {
            b.cleanup();
            b = null;
        }
    }

    /**
     * The stand-in has no refresh timer: with no ad served there is nothing to refresh.
     */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    /**
     * Keeps the locale; no optimizer server is asked, so the optimizer config keeps its defaults.
     */
    public void loadOptimizingConfig(String locale) {
        OptimizerConfig.getInstance().setLocale(locale);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mBannerAdListener = listener;
    }

    public BannerAdListener getBannerAdListener() {
        return mBannerAdListener;
    }

    /**
     * Loads the named custom event banner with the server's extras.
     */
    protected void a(String customEventClassName, Map<String, String> serverExtras) {
        if (b == null) {
            return;
        }
        if (TextUtils.isEmpty(customEventClassName)) {
            b(MoPubErrorCode.ADAPTER_NOT_FOUND);
            return;
        }
        if (mCustomEventBannerAdapter != null) {
            mCustomEventBannerAdapter.b();
        }
        mCustomEventBannerAdapter = CustomEventBannerAdapterFactory.create(this, customEventClassName,
                serverExtras, b.getBroadcastIdentifier(), b.getAdReport());
        mCustomEventBannerAdapter.a();
    }

    /**
     * An ad has loaded.
     */
    protected void a() {
        MoPubLog.d("adLoaded");
        if (b != null) {
            b.a();
        }
        if (mBannerAdListener != null) {
            mBannerAdListener.onBannerLoaded(this);
        }
    }

    /**
     * A load attempt with the named custom event succeeded.
     */
    protected void a(String className) {
        MoPubLog.d("adReady(" + className + ")");
    }

    /**
     * Every attempt of a load failed.
     */
    protected void a(MoPubErrorCode errorCode) {
        MoPubLog.d("Banner totally failed: " + errorCode);
        if (b != null) {
            b.a();
        }
    }

    /**
     * One attempt failed. The stand-in has no further attempt to make, so the whole load fails.
     *
     * @return whether another attempt was started
     */
    protected boolean b(MoPubErrorCode errorCode) {
        MoPubLog.d("Banner attempt failed: " + errorCode);
        a(errorCode);
        return false;
    }

    /**
     * A load attempt started.
     */
    protected void e() {
        MoPubLog.d("adLoadingStarted");
    }

    /**
     * The shown ad was clicked.
     */
    protected void h() {
        MoPubLog.d("onBannerClicked");
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
    }
}
