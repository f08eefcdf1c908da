// Stand-in for the myTarget SDK's interstitial, which no registry serves: it never fills an ad.
package com.my.target.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int slotId;
    private InterstitialAdListener listener;

    public InterstitialAd(int slotId, Activity activity) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Requests an ad; the answer, no ad, arrives on the main thread.
     */
    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAd("No ad for slot " + slotId, InterstitialAd.this);
                }
            }
        });
    }

    /**
     * Nothing was loaded, so nothing is shown.
     */
    public void show() {
    }

    public void destroy() {
        listener = null;
    }

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }
}
