package com.brivirel.applock.event;

public class InstanceHolder
{
    /**
     * Volatile, so a thread that reads it outside the lock never sees a partly built instance.
     */
    private static volatile b.a.a.c_2 instance;

    // Lazily creates the shared instance with double-checked locking
    public static b.a.a.c_2 getInstance()
    {
        b.a.a.c_2 localInstance = instance;
        if(localInstance == null)
        {
            synchronized (b.a.a.c_2.class)
            {
                // Read again under the lock, because another thread may have created it in the
                // meantime.
                localInstance = instance;
                if(localInstance == null)
                {
                    instance = localInstance = new b.a.a.c_2();
                }
            }
        }

        return localInstance;
    }
}
