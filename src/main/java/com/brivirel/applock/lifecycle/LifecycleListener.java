package com.brivirel.applock.lifecycle;

import android.app.Activity;
import android.app.Application;

/**
 * Every method is abstract, so an implementation must handle all six callbacks.
 */
public interface LifecycleListener {

    void onApplicationCreated(Application application);

    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityDestroyed(Activity activity);
}
