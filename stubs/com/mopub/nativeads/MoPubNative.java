// Stand-in for the MoPub SDK's native ad loader, which no registry serves: no ad server answers, so every request ends in no fill.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;

public class MoPubNative {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MoPubNativeNetworkListener mListener;

    private final Runnable mNoFillTask = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onNativeFail(MoPubErrorCode.NO_FILL);
            }
        }
    };

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        mListener = listener;
    }

    /**
     * Requests an ad; the answer arrives on the main thread.
     */
    public void makeRequest() {
        if (mListener != null) {
            mHandler.post(mNoFillTask);
        }
    }

    public void destroy() {
        mHandler.removeCallbacks(mNoFillTask);
        mListener = null;
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(MoPubErrorCode errorCode);
    }
}
