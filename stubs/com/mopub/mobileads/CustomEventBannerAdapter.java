// Stand-in for the MoPub SDK's custom event banner adapter, which no registry serves.
package com.mopub.mobileads;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.common.AdReport;
import com.mopub.common.logging.MoPubLog;

import java.util.HashMap;
import java.util.Map;

public class CustomEventBannerAdapter implements CustomEventBanner.CustomEventBannerListener {

    private MoPubView mMoPubView;
    private final String mClassName;
    private final Map<String, String> mServerExtras;
    private CustomEventBanner mCustomEventBanner;

    /**
     * broadcastIdentifier and adReport are ignored here, unlike MoPub's adapter, which passes them
     * to the custom event in its local extras.
     */
    public CustomEventBannerAdapter(MoPubView moPubView, String className, Map<String, String> serverExtras,
                                    long broadcastIdentifier, AdReport adReport) {
        mMoPubView = moPubView;
        mClassName = className;
        mServerExtras = serverExtras != null ? serverExtras : new HashMap<String, String>();
    }

    /**
     * Creates the custom event by its class name and loads its banner.
     */
    public void a() {
        if (mMoPubView == null) {
            return;
        }
        try {
            mCustomEventBanner = Class.forName(mClassName).asSubclass(CustomEventBanner.class).newInstance();
        } catch (Exception e) {
            MoPubLog.d("Couldn't create custom event " + mClassName + ": " + e);
            mMoPubView.b(MoPubErrorCode.ADAPTER_NOT_FOUND);
            return;
        }
        // No load timeout is set here, unlike MoPub's adapter, which fails a banner that takes too
        // long with a timeout error.
        mCustomEventBanner.loadBanner(mMoPubView.getContext(), this, new HashMap<String, Object>(), mServerExtras);
    }

    /**
     * Invalidates the custom event; later callbacks are ignored.
     */
    public void b() {
        if (mCustomEventBanner != null) {
            mCustomEventBanner.onInvalidate();
            mCustomEventBanner = null;
        }
        mMoPubView = null;
    }

    @Override
    public void onBannerLoaded(View bannerView) {
        if (mMoPubView == null) {
            return;
        }
        mMoPubView.removeAllViews();
        mMoPubView.addView(bannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mMoPubView.a(mClassName);
        mMoPubView.a();
    }

    @Override
    public void onBannerFailed(MoPubErrorCode errorCode) {
        if (mMoPubView != null) {
            mMoPubView.b(errorCode);
        }
    }

    @Override
    public void onBannerClicked() {
        if (mMoPubView != null) {
            mMoPubView.h();
        }
    }
}
