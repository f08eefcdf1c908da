/*
 * Callbacks for an MraidAdView becoming ready, closing, expanding, resizing or reporting an error.
 */
package com.talravik.android.lsmsdk.mraid;

public interface MraidStateListener {

    public void onReady(MraidAdView view);

    public void onClosed(MraidAdView view);

    public void onExpanded(MraidAdView view);

    public void onResized(MraidAdView view);

    public void onError(MraidAdView v);

}
