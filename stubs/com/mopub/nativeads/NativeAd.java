// Stand-in for the MoPub SDK's native ad, which no registry serves: the stand-in never fills one, so it holds no content.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {

    private MoPubNativeEventListener mMoPubNativeEventListener;

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        mMoPubNativeEventListener = listener;
    }

    /**
     * Fills the ad view with the ad's content; this ad has none.
     */
    public void renderAdView(View view) {
    }

    /**
     * Reports the impression and routes taps on the view to the listener.
     */
    public void prepare(View view) {
        // Reports the impression at once, unlike MoPub, which waits until the view has been
        // visible long enough.
        if (mMoPubNativeEventListener != null) {
            mMoPubNativeEventListener.onImpression(view);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMoPubNativeEventListener != null) {
                    mMoPubNativeEventListener.onClick(v);
                }
            }
        });
    }

    public void destroy() {
        mMoPubNativeEventListener = null;
    }

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }
}
