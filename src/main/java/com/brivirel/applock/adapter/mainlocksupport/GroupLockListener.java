package com.brivirel.applock.adapter.mainlocksupport;

import bolts.Task;

import android.os.Bundle;

import com.brivirel.applock.tracking.TrackingManager;
import com.brivirel.applock.database.LockableAppDao;
import com.brivirel.applock.database.LockableAppDaoImpl;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.event.SettingsOpenedEvent;

import java.util.List;

/** Notifies application lock repository on application group lock state changes */
public class GroupLockListener implements ItemChangeListener {

    private final LockableAppDao repository = new LockableAppDaoImpl();

    /**
     * The lock state is stored per category, and SettingsOpenedEvent is posted from the
     * continuation of that call.
     */
    @Override
    public void onItemChanged(final ListItem item) {
        final boolean checked = item.isChecked();
        Task.callInBackground(() -> {
            repository.setLockableByCategory(item.getLockType(), checked);
            return null;
        }).continueWith((task) -> {
            //Notify ui about app lock change
            InstanceHolder.getInstance().post(new SettingsOpenedEvent());
            return null;
        });
        //Change not only group state, but broadcast to children
        List<ListItem> children = item.getChildren();
        // Children are updated right away, outside the Task.callInBackground call. item must have a non-null
        // children list.
        for(ListItem child : children){
            //ads keep their state
            if(child.getType() != RowType.AD){
                child.setChecked(checked, false);
            }
        }

        // Analytics event carrying the group's category name and "Locked" or "Unlocked".
        Bundle b = new Bundle();
        b.putString("name", item.getLockType().toString());
        b.putString("Status", checked ? "Locked" : "Unlocked");
        TrackingManager.getInstance().getFacebookLogger().logEvent("Lock Group Changed", b);
    }
}
