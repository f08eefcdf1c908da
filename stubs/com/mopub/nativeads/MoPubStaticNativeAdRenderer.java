// Stand-in for the MoPub SDK's native ad renderer, which no registry serves: it inflates the given layout.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MoPubStaticNativeAdRenderer {

    private final int mLayoutId;

    /**
     * Takes a layout id, unlike MoPub's renderer, which takes a ViewBinder.
     */
    public MoPubStaticNativeAdRenderer(int layoutId) {
        mLayoutId = layoutId;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mLayoutId, parent, false);
    }
}
