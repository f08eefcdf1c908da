// Stand-in for the talravik ad SDK's MRAID background view, which no registry serves.
package com.talravik.android.lsmsdk.mraid;

import android.content.Context;
import android.view.View;

public class BaseBackgroundView extends View {

    public BaseBackgroundView(Context context) {
        super(context);
    }
}
