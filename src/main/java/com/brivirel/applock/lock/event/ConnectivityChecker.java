/*
 * A Runnable that checks whether the accessibility service is enabled in settings. It reports the
 * result to a ConnectionListener through the same two callbacks that the broadcast path uses.
 */
package com.brivirel.applock.lock.event;

import android.content.Context;

import com.brivirel.applock.util.AccessibilityUtils;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class ConnectivityChecker implements Runnable {

    /**
     * Held weakly so the runnable does not keep the context alive; once the context is collected,
     * run reports nothing.
     */
    private WeakReference<Context> contextRef;
    private ConnectionListener listener;

    public ConnectivityChecker(Context context, ConnectionListener listener) {
        contextRef = new WeakReference<Context>(context);
        this.listener = listener;
    }

    @Override
    public void run() {
        Timber.d("run");
        Context context = contextRef.get();
        if (context != null) {
            if (AccessibilityUtils.isAccessibilityServiceEnabled(context)) {
                Timber.d("run true");
                listener.onAccessibilityConnected();
            } else {
                Timber.d("run false");
                listener.onAccessibilityDisconnected();
            }
        }
    }

}
