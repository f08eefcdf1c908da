/*
 * Fans out application and activity lifecycle calls to a static list of LifecycleListener objects.
 * addListener appends to the list, and each dispatch method calls the matching callback on every
 * listener in the order the listeners were added.
 */
package com.brivirel.applock.lifecycle;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

public class LifecycleDispatcher {

    /**
     * Static and never cleared here, so listeners stay registered for the life of the process;
     * adding the same listener twice makes it get each call twice.
     */
    private static ArrayList<LifecycleListener> listeners = new ArrayList<>();

    public static void addListener(LifecycleListener listener)
    {
        listeners.add(listener);
    }

    public static void dispatchApplicationCreated(Application application)
    {
        // Listeners run one after another on the caller's thread, each finishing before the next
        // starts.
        for(LifecycleListener listener : listeners)
        {
            listener.onApplicationCreated(application);
        }
    }

    public static void dispatchActivityCreated(Activity activity)
    {
        for(LifecycleListener listener : listeners)
        {
            listener.onActivityCreated(activity);
        }
    }

    public static void dispatchActivityStarted(Activity activity)
    {
        for(LifecycleListener listener : listeners)
        {
            listener.onActivityStarted(activity);
        }
    }

    public static void dispatchActivityResumed(Activity activity)
    {
        for(LifecycleListener listener : listeners)
        {
            listener.onActivityResumed(activity);
        }
    }

    public static void dispatchActivityPaused(Activity activity)
    {
        for(LifecycleListener listener : listeners)
        {
            listener.onActivityPaused(activity);
        }
    }

    public static void dispatchActivityDestroyed(Activity activity)
    {
        for(LifecycleListener listener : listeners)
        {
            listener.onActivityDestroyed(activity);
        }
    }
}
