// Stand-in for the RFM ad SDK's ad view, which no registry serves: it never fills an ad.
package com.rfm.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class RFMAdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public RFMAdView(Context context) {
        super(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Requests an ad for the app id; the answer, no ad, arrives on the main thread.
     */
    public void loadAd(final String appId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(RFMAdView.this, "No ad for " + appId);
                }
            }
        });
    }

    public interface Listener {
        void onAdLoaded(RFMAdView view);

        void onAdFailed(RFMAdView view, String reason);
    }
}
