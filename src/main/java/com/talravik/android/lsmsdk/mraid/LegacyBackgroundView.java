/*
 * Background view targeting API 15 that clears its drawable with setBackgroundDrawable, since
 * setBackground exists only from API 16.
 */
package com.talravik.android.lsmsdk.mraid;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class LegacyBackgroundView extends BaseBackgroundView {

    public LegacyBackgroundView(Context context) {
        super(context);
        setBackgroundDrawable(null);
    }

}
