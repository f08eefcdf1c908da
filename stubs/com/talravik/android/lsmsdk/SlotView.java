// Stand-in for the talravik ad SDK's banner slot view, which no registry serves: it never fills an ad.
package com.talravik.android.lsmsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class SlotView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SlotViewListener listener;
    private String slotTag;

    public SlotView(Context context) {
        super(context);
    }

    public void setSlotTag(String slotTag) {
        this.slotTag = slotTag;
    }

    public void setListener(SlotViewListener listener) {
        this.listener = listener;
    }

    /**
     * Requests an ad for the slot tag; the answer, no ad, arrives on the main thread with no slot.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(null, SlotView.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
