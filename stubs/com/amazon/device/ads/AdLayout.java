// Stand-in for the Amazon Mobile Ads SDK's banner view, which no registry serves: it never fills an ad.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Requests an ad; the answer, no fill, arrives on the main thread.
     */
    public void loadAd(AdTargetingOptions options) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdLayout.this, new AdError(AdError.ErrorCode.NO_FILL, "No ad to show."));
                }
            }
        });
    }
}
