// Stand-in for the myTarget SDK's banner view, which no registry serves: it never fills an ad.
package com.my.target.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Map;

public class MyTargetView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MyTargetViewListener listener;
    private int slotId;

    public MyTargetView(Activity activity) {
        super(activity);
    }

    public void init(int slotId, Map<String, String> customParams, boolean trackLocation) {
        this.slotId = slotId;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    /**
     * Requests an ad; the answer, no ad, arrives on the main thread.
     */
    public void load() {
        // Unlike the myTarget SDK, which fetches a banner and can call onLoad, this posts only
        // onNoAd, so onLoad and onClick never fire.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAd("No ad for slot " + slotId, MyTargetView.this);
                }
            }
        });
    }

    public void start() {
    }

    public void pause() {
    }

    public void destroy() {
        listener = null;
    }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onClick(MyTargetView view);
    }
}
