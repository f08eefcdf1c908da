/*
 * Lazily creates one process-wide greenrobot EventBus and returns that same instance to every
 * caller.
 */
package com.brivirel.applock.event;

public class InstanceHolder
{
    private static volatile de.greenrobot.event.EventBus instance;

    // Lazily creates the shared instance with double-checked locking
    public static de.greenrobot.event.EventBus getInstance()
    {
        de.greenrobot.event.EventBus localInstance = instance;
        if(localInstance == null)
        {
            synchronized (de.greenrobot.event.EventBus.class)
            {
                // Re-read under the lock, because another thread may have created the bus after
                // the first check.
                localInstance = instance;
                if(localInstance == null)
                {
                    instance = localInstance = new de.greenrobot.event.EventBus();
                }
            }
        }

        return localInstance;
    }
}
