// Stand-in for the MoPub SDK fork's ad view controller, which no registry serves: no ad server answers, so every request ends in no fill.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.AdReport;
import com.mopub.common.logging.MoPubLog;

import java.util.concurrent.atomic.AtomicLong;

public class AdViewController {

    private static final AtomicLong sNextBroadcastIdentifier = new AtomicLong(1);

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mBroadcastIdentifier = sNextBroadcastIdentifier.getAndIncrement();
    private MoPubView mMoPubView;
    private String mAdUnitId;
    private boolean mIsLoading;
    private long mStartLoadingTime;

    private final Runnable mNoFillTask = new Runnable() {
        @Override
        public void run() {
            mIsLoading = false;
            if (mMoPubView != null) {
                MoPubLog.d("No ad for " + mAdUnitId + " after "
                        + (System.currentTimeMillis() - mStartLoadingTime) + " ms");
                mMoPubView.a(MoPubErrorCode.NO_FILL);
            }
        }
    };

    AdViewController(MoPubView moPubView) {
        mMoPubView = moPubView;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /**
     * Starts a request unless one is running; its answer, no fill, arrives on the main thread.
     */
    public void loadAd() {
        if (mMoPubView == null) {
            return;
        }
        if (mAdUnitId == null) {
            MoPubLog.d("Can't load an ad without an ad unit id.");
            return;
        }
        if (mIsLoading) {
            MoPubLog.d("Already loading an ad for " + mAdUnitId + ".");
            return;
        }
        mIsLoading = true;
        mStartLoadingTime = System.currentTimeMillis();
        mMoPubView.e();
        mHandler.post(mNoFillTask);
    }

    /**
     * Marks the controller as not loading and drops a pending answer, so loadAd() can start anew.
     */
    public void a() {
        mIsLoading = false;
        mHandler.removeCallbacks(mNoFillTask);
    }

    /**
     * Schedules the next refresh; the stand-in has no refresh timer, as nothing is served.
     */
    public void j() {
    }

    public void setStartLoadingTime(long startLoadingTime) {
        mStartLoadingTime = startLoadingTime;
    }

    public long getBroadcastIdentifier() {
        return mBroadcastIdentifier;
    }

    /**
     * No ad response was ever received, so there is no report.
     */
    public AdReport getAdReport() {
        return null;
    }

    void cleanup() {
        a();
        mMoPubView = null;
    }
}
