/*
 * Reacts to one app row's lock change by writing the new state for its package on a background
 * thread. It then posts an AppStateEvent on the calling thread. The event does not wait for the
 * write, so subscribers can receive it before the stored value changes. When the app becomes
 * locked, a ThumbnailLoader for that package also runs in the background through isThumbnailReady.
 */
package com.brivirel.applock.adapter.mainlocksupport;

import bolts.Task;

import android.content.Context;

import com.brivirel.applock.database.LockableAppDao;
import com.brivirel.applock.database.LockableAppDaoImpl;
import com.brivirel.applock.event.AppStateEvent;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.tool.ThumbnailLoader;

import java.lang.ref.WeakReference;

/** Notifies application lock repository on application lock state changes */
class ItemLockListener implements ItemChangeListener{
    private final LockableAppDao repository;
    /**
     * Weakly held. contextRef.get() is read only inside the thumbnail task, so that task may
     * receive null once the context is gone.
     */
    private WeakReference<Context> contextRef;

    public ItemLockListener(WeakReference<Context> context){
        this.contextRef = context;
        this.repository = new LockableAppDaoImpl();
    }

    @Override
    public void onItemChanged(final ListItem item) {
        // Both the write and the event read isChecked at call time, so the item must already hold
        // its new state when this listener runs.
        Task.callInBackground(() -> {
            repository.setLockableByPackage(item.getPackageName(), item.isChecked());
            return null;
        });
        InstanceHolder.getInstance().post(new AppStateEvent(item.getPackageName(), item.isChecked()));
        if(item.isChecked()){
            //When an app gets locked, prepare its thumbnail in the background
            Task.callInBackground(() -> {
                new ThumbnailLoader(item.getPackageName(), contextRef.get()).isThumbnailReady();
                return null;
            });
        }
    }

}
