/*
 * Builds the rows that MainLockAdapter shows. buildFlatList yields a flat list of app rows, and
 * buildLockList groups apps under category parents once categorization is ready. Both load
 * launchables first, then createProtectedGroup moves protected apps out of that list into a headed
 * block at the top; that removal has to run before the remaining apps become rows. Switch rows
 * follow under their own header, then the applications header and the app rows. All app rows of
 * one build share one ItemLockListener, and group parents share one GroupLockListener.
 */
package com.brivirel.applock.adapter.mainlocksupport;

import android.content.Context;
import android.content.res.Resources;

import com.brivirel.applock.R;
import com.brivirel.applock.category.AppCategory;
import com.brivirel.applock.database.LaunchableItemDaoImpl;
import com.brivirel.applock.database.LockableSwitchDaoImpl;
import com.brivirel.applock.lock.switches.SwitchType;
import com.brivirel.applock.model.LaunchableItem;
import com.brivirel.applock.model.LockableSwitch;
import com.brivirel.applock.prefs.AppPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Convenience class for creating list of items for main lock screen
 */
public class MainLockItemFactory {

    /**
     * Weakly held. Every build method dereferences contextRef.get(), so the context must still be
     * alive when a build runs.
     */
    private WeakReference<Context> contextRef;

    public MainLockItemFactory(Context context){
        contextRef = new WeakReference<Context>(context);
    }

    public List<ListItem> buildFlatList(){
        ItemLockListener repositoryListener = new ItemLockListener(contextRef);
        List<ListItem> items = new ArrayList<>();
        List<LaunchableItem> lockableItems = loadLaunchableItems();
        Resources resources = contextRef.get().getResources();

        // Must run before the loop below because it removes protected apps from lockableItems.
        // Without that, they would appear twice.
        items.addAll(createProtectedGroup(lockableItems, repositoryListener, resources));

        items.add(new ListItem(resources.getString(R.string.header_switch_lock)));

        items.addAll(createSwitchItems(resources));

        items.add(new ListItem(resources.getString(R.string.header_applications)));

        //Flatten list of children
        for(LaunchableItem item : lockableItems) {
            // The app's category becomes the row's lock type, which is what LockedAppEvent matches
            // on in the adapter.
            ListItem child = new ListItem(item.getNameOrAppName(), item.isLockable(),
                    repositoryListener, item.getCategory(), item);
            items.add(child);
        }

        return items;
    }

    /**
     * Builds the grouped list: protected block, the COMMUNICATION group if present, switches, the
     * applications header, then the category groups with INITIAL and UNKNOWN last.
     */
    public List<ListItem> buildLockList() {
        ItemLockListener repositoryListener = new ItemLockListener(contextRef);

        GroupLockListener groupListener = new GroupLockListener();
        List<ListItem> items = new ArrayList<>();
        List<LaunchableItem> lockableItems = loadLaunchableItems();
        Context context = contextRef.get();
        Resources resources = context.getResources();

        items.addAll(createProtectedGroup(lockableItems, repositoryListener, resources));

        List<ListItem> filtered = null;
        // When categorization is not ready, nothing follows the applications header, so only
        // protected rows and switches are listed.
        boolean ready = AppPreferences.getInstance().isCategorizationReady();
        if (ready) {
            List<ListItem> allParents = new ArrayList<>();
            ListItem parentItem = null;
            ListItem child = null;

            //Group consecutive items of the same category under one parent
            List<LaunchableItem> filteredItems = lockableItems;
            // Requires at least one launchable when ready. The first parent is created up front,
            // so the first item lands in its children.
            LaunchableItem firstItem = filteredItems.get(0);
            AppCategory category = firstItem.getCategory();
            parentItem = new ListItem(R.drawable.ic_arrow_down, context.getString(category.nameResId),
                    category, groupListener);
            List<ListItem> children = new ArrayList<>();
            parentItem.setChildren(children);
            allParents.add(parentItem);
            // Grouping follows runs of one category in DAO order, so a category that appears in
            // separate runs yields separate parents. Categories A, A, B, A give parents A(2),
            // B(1), A(1).
            for (LaunchableItem item : filteredItems) {
                //Add child to current parent
                if (parentItem.getLockType() == item.getCategory()) {
                    AppCategory curr = item.getCategory();
                    child = new ListItem(item.getNameOrAppName(), item.isLockable(), repositoryListener, curr, item);
                    parentItem.getChildren().add(child);
                } else {
                    //Need to create new parent
                    category = item.getCategory();
                    parentItem = new ListItem(R.drawable.ic_arrow_down, context.getString(category.nameResId),
                            category, groupListener);
                    child = new ListItem(item.getNameOrAppName(), item.isLockable(), repositoryListener, category, item);
                    children = new ArrayList<>();
                    children.add(child);
                    parentItem.setChildren(children);
                    allParents.add(parentItem);
                }
            }

            ListItem communicationParent = null;
            ListItem initialParent = null;
            ListItem unknownParent = null;
            //Extract COMMUNICATION, INITIAL and UNKNOWN parents
            Iterator<ListItem> iter = allParents.iterator();
            while (iter.hasNext()) {
                ListItem li = iter.next();
                if (li.getLockType() == AppCategory.COMMUNICATION) {
                    iter.remove();
                    communicationParent = li;
                }
                if (li.getLockType() == AppCategory.INITIAL) {
                    iter.remove();
                    initialParent = li;
                }
                if (li.getLockType() == AppCategory.UNKNOWN) {
                    iter.remove();
                    unknownParent = li;
                }
            }

            //COMMUNICATION group is shown above the switches
            if (communicationParent != null) {
                // Added to items now, ahead of the switch header appended below, so this group
                // shows above the switches.
                items.add(communicationParent);
            }
            //Merge INITIAL children into the UNKNOWN group
            if (initialParent != null && unknownParent != null) {
                List<ListItem> mergedChildren = unknownParent.getChildren();
                // Appends to unknownParent's own children list in place, and initialParent itself
                // is then dropped.
                mergedChildren.addAll(initialParent.getChildren());
                //sort merged children by name
                Collections.sort(mergedChildren, new Comparator<ListItem>() {
                    @Override
                    public int compare(ListItem l, ListItem r) {
                        return compareItems(l, r);
                    }

                    public int compareItems(ListItem l, ListItem r) {
                        // String.compareTo is case-sensitive, so uppercase names sort first:
                        // "Zoom" comes before "camera".
                        return l.getName().compareTo(r.getName());
                    }
                });

                //Put at the end of all parents
                allParents.add(unknownParent);
            }
            else if (initialParent != null) {
                allParents.add(initialParent);
            }
            else if (unknownParent != null) {
                allParents.add(unknownParent);
            }

            // Left null when categorization is not ready and used only under the same flag below.
            filtered = allParents;
        }

        items.add(new ListItem(resources.getString(R.string.header_switch_lock)));

        items.addAll(createSwitchItems(resources));

        //Create header
        items.add(new ListItem(resources.getString(R.string.header_applications)));

        if(ready) {
            //Add category groups
            items.addAll(filtered);

            //Derive each group's state from its children
            for (ListItem linkedItem : items) {
                // Scans all of items, so the COMMUNICATION parent placed above the switches gets
                // its state derived too.
                if (linkedItem.getType() == RowType.GROUP) {
                    List<ListItem> children = linkedItem.getChildren();
                    boolean checked = false;
                    for (int i = 0; i < children.size(); ++i) {

                        ListItem current = children.get(i);
                        //don't take ads into account
                        if (current.getType() != RowType.AD && current.isChecked()) {
                            //A single locked child marks the whole group as locked
                            checked = true;
                            break;
                        }
                    }
                    // Example: children [ad locked, app unlocked, app locked] give a locked group,
                    // while only a locked ad gives an unlocked one. A group with no children stays
                    // unchecked.
                    linkedItem.setChecked(checked, false);
                }
            }
        }

        return items;
    }

    private List<LaunchableItem> loadLaunchableItems() {
        boolean ready = AppPreferences.getInstance().isCategorizationReady();
        // createProtectedGroup later removes from this list through its iterator, so the returned
        // list must be modifiable.
        return new LaunchableItemDaoImpl().queryLaunchables(ready, true);
    }

    private List<ListItem> createSwitchItems(Resources resources){
        AppPreferences apref = AppPreferences.getInstance();
        List<ListItem> list = new ArrayList<>();
        // One row per stored switch, in the order the DAO returns them.
        for(LockableSwitch lswitch : new LockableSwitchDaoImpl().getAll()){
            SwitchType type = lswitch.getSwitchType();
            ListItem listItem = new ListItem(resources.getString(type.getDescRes()),
                    resources.getString(type.getNameRes()), type.getIconRes(), apref.getBooleanPref(type),
                    new LockItemChangeHandler(type));
            // The checked state comes from the stored switch and is set after construction.
            listItem.setChecked(lswitch.isLockable(), false);
            // Giving switch rows a package name lets the adapter's package matching reach them
            // (PasswordEvent, the checkbox sync and lockSettingsApp).
            listItem.setPackageName(type.getPackageName());
            list.add(listItem);
        }
        return list;
    }

    /**
     * Changes the caller's launchables by removing every protected app. The returned rows keep the
     * order those apps had in that list.
     */
    private List<ListItem> createProtectedGroup(List<LaunchableItem> launchables, ItemLockListener listener,
                                           Resources resources){
        List<ListItem> protectedItems = new ArrayList<>();
        //Map protected package names to their entries
        HashMap<String, ProtectedApp> protectedPackages = new HashMap<>();
        for(ProtectedApp app : ProtectedApp.values()){
            protectedPackages.put(app.getPackageName(), app);
        }
        //Move protected apps out of the launchable list
        Iterator<LaunchableItem> iterator = launchables.iterator();
        while(iterator.hasNext()){
            LaunchableItem item = iterator.next();
            ProtectedApp app = protectedPackages.get(item.getPackageName());
            if(app != null){
                iterator.remove();
                String desc = item.getNameOrAppName();
                ListItem child = new ListItem(desc, item.isLockable(),
                        listener, item.getCategory(), item);
                protectedItems.add(child);
                child.setSubtitle(resources.getString(app.getDescResId()));
                // CHILD_GROUP makes the adapter use the group-child layout, which shows the
                // subtitle in groupDesc.
                child.setType(RowType.CHILD_GROUP);
            }
        }
        //Add a header when any protected app was found
        if(protectedItems.size() > 0){
            // The header is inserted at index 0 only when a protected app was found. If none is
            // installed, the list stays empty and has no header.
            protectedItems.add(0, new ListItem(resources.getString(R.string.header_advanced)));
        }
        return protectedItems;
    }
}
