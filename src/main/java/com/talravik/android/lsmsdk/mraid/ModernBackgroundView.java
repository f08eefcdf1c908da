/*
 * Background view targeting API 16 that clears its background with setBackground(null), available
 * from Jelly Bean.
 */
package com.talravik.android.lsmsdk.mraid;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ModernBackgroundView extends BaseBackgroundView {

    public ModernBackgroundView(Context context) {
        super(context);
        setBackground(null);
    }

}
