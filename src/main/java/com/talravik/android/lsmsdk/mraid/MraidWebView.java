/*
 * Sets up a full-size, transparent WebView for MRAID content, with the supplied WebViewClient and
 * an AdWebChromeClient. The view keeps JavaScript on but blocks zoom, form saving and popup
 * windows. It also records whether its window is visible, for callers of getWindowVisible.
 */
package com.talravik.android.lsmsdk.mraid;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.talravik.android.lsmsdk.ads.AdWebChromeClient;
import com.talravik.android.lsmsdk.logging.AdLog;

public class MraidWebView extends WebView {

    private boolean windowVisible = false;

    public MraidWebView(Context context, WebViewClient webViewClient) {
        super(context);

        // The layout params make the view fill a FrameLayout parent in both directions.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        setWebViewClient(webViewClient);
        setWebChromeClient(new AdWebChromeClient());
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setBackgroundColor(Color.TRANSPARENT);

        WebSettings webSettings = getSettings();
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        // JavaScript runs, but it cannot open windows by itself, and multiple windows are off.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportZoom(false);
        
        // Swallow move events so the content cannot be scrolled
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_MOVE is consumed; returning false for down, up and other actions
                // lets the WebView still handle taps.
                if (event.getAction()==MotionEvent.ACTION_MOVE){
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        AdLog.logger.info("onWindowVisibilityChanged: " + visibility);
        final boolean newVisibility = (visibility == View.VISIBLE);
        // The flag is true only for VISIBLE; INVISIBLE and GONE both give false. The super call
        // runs after the flag is updated.
        if (newVisibility != windowVisible) {
            windowVisible = newVisibility;
        }
        super.onWindowVisibilityChanged(visibility);
    }

    public boolean getWindowVisible() {
        return windowVisible;
    }
}
