// Stand-in for the talravik ad SDK's interstitial (named z in the SDK), which no registry serves: it never fills an ad.
package com.talravik.android.lsmsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class z {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SlotViewListener listener;
    private String slotId;
    private boolean option;

    public z(Context context) {
    }

    /**
     * Sets the slot id.
     */
    public void a(String slotId) {
        this.slotId = slotId;
    }

    /**
     * Sets an option of the SDK whose meaning is not known; the stand-in only keeps it.
     */
    public void a(boolean option) {
        this.option = option;
    }

    /**
     * Sets the listener; null clears it.
     */
    public void a(SlotViewListener listener) {
        this.listener = listener;
    }

    /**
     * Requests an ad; the answer, no ad, arrives on the main thread with no slot.
     */
    public void b() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveInterstitialAd(null, null);
                }
            }
        });
    }

    /**
     * Shows the loaded ad; nothing is ever loaded.
     */
    public void c() {
    }

    /**
     * Whether an ad is loaded and ready to show.
     */
    public boolean d() {
        return false;
    }

    /**
     * Releases the interstitial.
     */
    public void a() {
        listener = null;
    }
}
