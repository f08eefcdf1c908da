// Stand-in for the talravik ad SDK's MRAID ad view, which no registry serves: a plain container, as no MRAID ad is ever served.
package com.talravik.android.lsmsdk.mraid;

import android.content.Context;
import android.widget.FrameLayout;

public class MraidAdView extends FrameLayout {

    public MraidAdView(Context context) {
        super(context);
    }
}
