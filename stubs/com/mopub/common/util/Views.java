// Stand-in for the MoPub SDK's view helpers, which no registry serves.
package com.mopub.common.util;

import android.view.View;
import android.view.ViewGroup;

public class Views {

    /**
     * Detaches the view from its parent; a null view or one without a parent is left alone.
     */
    public static void removeFromParent(View view) {
        if (view == null || !(view.getParent() instanceof ViewGroup)) {
            return;
        }
        ((ViewGroup) view.getParent()).removeView(view);
    }
}
