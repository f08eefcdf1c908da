/*
 * Forwards this activity's create, resume, pause and destroy callbacks to LifecycleDispatcher, so
 * each subclass reports them by extending it. It also drives an OrientationTracker: created in
 * onCreate, restarted on resume and on each configuration change, and cancelled on pause.
 */
package com.brivirel.applock.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.brivirel.applock.lifecycle.LifecycleDispatcher;

public class BaseActivity extends android.support.v7.app.AppCompatActivity {

    private OrientationTracker orientationTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LifecycleDispatcher.dispatchActivityCreated(this);
        orientationTracker = new OrientationTracker(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleDispatcher.dispatchActivityResumed(this);
        orientationTracker.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        // Pause runs in the reverse order of resume: the tracker's timer is cancelled and the
        // dispatcher told before the superclass pauses.
        orientationTracker.onActivityPaused(this);
        LifecycleDispatcher.dispatchActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LifecycleDispatcher.dispatchActivityDestroyed(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientationTracker.onOrientationChanged();
    }
}
