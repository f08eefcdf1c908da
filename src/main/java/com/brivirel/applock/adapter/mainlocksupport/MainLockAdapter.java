/*
 * Shows the rows built by MainLockItemFactory in a RecyclerView and keeps their lock state in step
 * with the rest of the app. allItems holds every row, and visibleItems points either at it or at
 * the result of filter; every position-based method reads visibleItems. A checkbox change toggles
 * the row, posts a PatternEvent, copies the new state to other rows of the same package in the
 * background, and then refreshes the matching visible rows on the UI thread. The constructor
 * registers the adapter for PasswordEvent and LockedAppEvent, so unregister must be called once
 * the adapter is no longer used.
 */
package com.brivirel.applock.adapter.mainlocksupport;

import bolts.Task;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.applock.R;
import com.brivirel.applock.category.AppCategory;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.event.LockedAppEvent;
import com.brivirel.applock.event.PasswordEvent;
import com.brivirel.applock.event.PatternEvent;
import com.brivirel.applock.model.LaunchableItem;
import com.brivirel.applock.tool.AppIconImageDownloader;
import com.brivirel.applock.view.ThreeStateCheckBox;

import java.util.LinkedList;
import java.util.List;

/**
 * Main lock screen adapter visually represents list with installed apps that user can lock.
 * Some list items are groupped, but all items can be flattened. In case flat list is used, there is
 * not parent, only children.
 * Adapter listens for PasswordEvent and LockedAppEvent and updates the lock state of matching items.
 */
public class MainLockAdapter extends RecyclerView.Adapter<SimpleViewHolder>  {

    /**
     * Every row, in the order buildFlatList returned them. It is never replaced, so event updates
     * and the checkbox sync reach rows that a search hides.
     */
    private final List<ListItem> allItems;
    /**
     * Results of the latest non-empty query. filter builds a new list on each search, reading the
     * previous list first when the query only narrows it.
     */
    private LinkedList<ListItem> filteredItems;
    /**
     * Either allItems or filteredItems. Adapter positions and checkbox tags index into this list,
     * so it changes only together with a notify call.
     */
    private List<ListItem> visibleItems;
    private final Uri.Builder iconUriBuilder;
    /**
     * Holds the previous lowercased query. filter uses it to detect a narrowing search, and
     * highlightName uses its length as the span length.
     */
    private String lastQuery = "satan";
    /**
     * Set by setClickableItems and applied to each checkbox on bind.
     */
    private boolean clickable;
    /**
     * True after an empty query. While it is false, bound app names go through highlightName.
     */
    private boolean searchCleared;
    /**
     * A single accent-colour span, built once from the context and reused for every highlighted
     * name.
     */
    private final ForegroundColorSpan highlightSpan;
    private final com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private final LayoutInflater inflater;

    /**
     * Each checkbox carries its adapter position as a tag, set in bindItemViewHolder. It is read back
     * here to find the item in visibleItems.
     */
    private final ThreeStateCheckBox.OnStateChangeListener checkChangeListener = new ThreeStateCheckBox.OnStateChangeListener() {
        @Override
        public void onStateChanged(ThreeStateCheckBox checkBox, int state) {
            // bind detaches this listener before calling setState, so bind itself never lands
            // here. The tag is the position that bind stored.
            int pos = (Integer)checkBox.getTag();
            final ListItem item = visibleItems.get(pos);
            // The model is flipped first, so checked below already holds the new state.
            item.toggle();
            final LaunchableItem launchable = item.getLaunchable();
            final String packageName = item.getPackageName();
            final boolean checked = item.isChecked();
            InstanceHolder.getInstance().post(new PatternEvent(packageName, checked));

            //Make sure all rows with this app name get updated
            Task.callInBackground(() -> {
                // Scans allItems rather than visibleItems, so rows hidden by a search are synced
                // too.
                for(ListItem it : allItems){
                    if(packageName.equals(it.getPackageName())){
                        //Sync other rows of the same app
                        if(it.getLaunchable() != null && !it.getLaunchable().equals(launchable)){
                            it.setChecked(checked, false);
                        }
                    }
                }
                return null;
            }).continueWith((task) -> {
                //Find and update all visible items that have same package name
                for(int i=0; i<visibleItems.size(); i++){
                    ListItem it = visibleItems.get(i);
                    if(packageName.equals(it.getPackageName())){
                        notifyItemChanged(i);
                    }
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }
    };

    /**
     * Uses buildFlatList, not buildLockList, so the rows come without group parents.
     */
    public MainLockAdapter(Context context, MainLockItemFactory builder) {
        allItems = builder.buildFlatList();
        visibleItems = allItems;
        filteredItems = new LinkedList<>();
        iconUriBuilder = new Uri.Builder().scheme("app_icon");
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        inflater = LayoutInflater.from(context);

        InstanceHolder.getInstance().register(this);
        highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent));
    }

    /**
     * Returns null for any position outside visibleItems instead of throwing.
     */
    public ListItem getItem(int position){
        if(position < 0 || position >= visibleItems.size()){
            return null;
        }
        return visibleItems.get(position);
    }

    public void setClickableItems(boolean clickableItems) {
        this.clickable = clickableItems;
    }

    /**
     * Clears every CHILD and CHILD_GROUP row in allItems, including hidden ones, and passes notify
     * through to setChecked. It makes no adapter notify call itself.
     */
    public void unlockAllChildren(boolean notify){
        for(ListItem item : allItems){
            if(item.getType() == RowType.CHILD || item.getType() == RowType.CHILD_GROUP){
                item.setChecked(false, notify);
            }
        }
    }

    /**
     * Event-bus callback that sets every row whose package name matches. No row is re-bound here,
     * so a visible row shows the change on its next bind.
     */
    public void onEvent(PasswordEvent event){
        final String packageName = event.getName();
        for(ListItem item : allItems){
            if(packageName.equals(item.getPackageName())){
                item.setChecked(event.isEnabled(), false);
            }
        }
    }

    /**
     * Matches by lock type, so every row of that category follows the event, whatever its package.
     */
    public void onEvent(LockedAppEvent event){
        final boolean enabled = event.isEnabled();
        final AppCategory category = event.getApp();
        for(ListItem item : allItems){
            if(category.equals(item.getLockType())){
                item.setChecked(enabled, false);
            }
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolderForType(parent, viewType);
    }

    /**
     * Turns the int from getItemViewType back into a RowType and picks a layout. Any other type,
     * including AD, or a value fromValue cannot map, gets the plain app row layout.
     */
    public SimpleViewHolder createViewHolderForType(ViewGroup parent, int viewType) {
        RowType type = RowType.fromValue(viewType);

        if(type != null){
            switch (type){
                case CHILD: return new SimpleViewHolder(inflater.inflate(R.layout.item_main_lock, parent, false));
                case CHILD_GROUP: return new SimpleViewHolder(inflater.inflate(R.layout.item_main_lock_group_child, parent, false));
                case GROUP: return new SimpleViewHolder(inflater.inflate(R.layout.item_main_lock_group, parent, false));
                case HEADER: return new SimpleViewHolder(inflater.inflate(R.layout.item_main_lock_header, parent, false));
            }
        }
        //fallback if don't know
        return new SimpleViewHolder(inflater.inflate(R.layout.item_main_lock, parent, false));

    }

    @Override
    public int getItemViewType(int position) {
        // The RowType value is what createViewHolderForType decodes through RowType.fromValue.
        return visibleItems.get(position).getType().getValue();
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int i) {
        bindItemViewHolder(holder, i);
    }

    /**
     * An empty or null query restores allItems. Otherwise matching is case-insensitive and covers
     * only names of CHILD and CHILD_GROUP rows, so headers drop out of results. Each match stores
     * its match index through setPosition for highlightName.
     */
    public void filter(String query) {
        //If search not active, restore original state
        if (TextUtils.isEmpty(query)) {
            visibleItems = allItems;
            searchCleared = true;
        } else {
            searchCleared = false;
            query = query.toLowerCase();
            List<ListItem> currentItems = allItems; //by default filter on all apps
            //if the new query extends the previous one, search only in the previous results
            if(query.startsWith(lastQuery) && (lastQuery.length() < query.length())){
                currentItems = filteredItems;
            }
            else{
                filteredItems.clear();
            }
            // currentItems may still point at the old filteredItems, so the results go into a
            // fresh list instead of one being cleared while it is read.
            filteredItems = new LinkedList<>();
            for (ListItem item : currentItems) {
                RowType currType = item.getType();
                // only app rows are searched
                if (currType == RowType.CHILD_GROUP || currType == RowType.CHILD) {
                    if(!TextUtils.isEmpty(item.getName())){
                        String name = item.getName();
                        // A prefix match goes to the front with position 0, and a mid-name match
                        // is appended with its index. For "ma", "Maps" leads with 0 and "Gmail"
                        // follows with 1. Prefix matches end up in reverse of their scan order.
                        if (name.toLowerCase().startsWith(query)) {
                            //Add to front to show results that start with given phrase first
                            filteredItems.addFirst(item);
                            item.setPosition(0);
                        }
                        else{
                            int idx = name.toLowerCase().indexOf(query);
                            if(idx != -1){
                                item.setPosition(idx);
                                filteredItems.add(item);
                            }
                        }
                    }
                }
            }
            // lastQuery is updated together with the positions, which keeps the highlight length
            // consistent with them.
            visibleItems = filteredItems;
            lastQuery = query;
        }
        // Notifies the whole list because the list itself and its length may have changed.
        notifyDataSetChanged();
    }

    public void bindItemViewHolder(SimpleViewHolder holder, int i) {
        final ListItem item = visibleItems.get(i);
        // The match index that filter stored. It is shown only while a search is active.
        final int startIdx = item.getPosition();
        final String name = item.getName();
        switch (item.getType()) {
            case GROUP:
                // Group parent rows need nothing bound here.
                break;
            case CHILD:
                if(holder.appIcon != null){
                    holder.appIcon.setVisibility(View.VISIBLE);
                }
                String uri = AppIconImageDownloader.buildIconUri(item.getLaunchable());
                // The image loader fetches the icon for the row's launchable into appIcon.
                imageLoader.displayImage(uri, holder.appIcon);
                if(holder.lockMark != null){
                    // Detaching first means the setState below cannot reach checkChangeListener.
                    // lockMark is then used unchecked, so CHILD layouts need cb_lock.
                    holder.lockMark.setOnCheckedChangeListener(null);
                }
                holder.lockMark.setState(item.isChecked() ? ThreeStateCheckBox.STATE_ALL : ThreeStateCheckBox.STATE_NONE);
                // The position is stored here and read back by checkChangeListener to find the
                // row.
                holder.lockMark.setTag(i);
                holder.lockMark.setClickable(clickable);
                holder.lockMark.setOnCheckedChangeListener(checkChangeListener);
                if (!searchCleared) {
                    highlightName(holder, startIdx, name);
                } else {
                    holder.groupName.setText(name);
                }
                break;
            case CHILD_GROUP:
                if(holder.appIcon != null){
                    holder.appIcon.setVisibility(View.VISIBLE);
                }

                int groupRes = item.getIconRes();
                if(groupRes != 0){
                    holder.appIcon.setImageResource(groupRes);
                }
                else if(!TextUtils.isEmpty(item.getPackageName())){
                    String grpUri = iconUriBuilder.authority(item.getPackageName()).build().toString();
                    imageLoader.displayImage(grpUri, holder.appIcon);
                }

                if(holder.lockMark != null){
                    // Same detach-then-set order as for CHILD rows, and cb_lock is needed here
                    // too.
                    holder.lockMark.setOnCheckedChangeListener(null);
                }
                holder.lockMark.setState(item.isChecked() ? ThreeStateCheckBox.STATE_ALL : ThreeStateCheckBox.STATE_NONE);
                holder.lockMark.setTag(i);
                holder.lockMark.setClickable(clickable);
                holder.lockMark.setOnCheckedChangeListener(checkChangeListener);
                if (!searchCleared) {
                    highlightName(holder, startIdx, name);
                } else {
                    holder.groupName.setText(name);
                }
                if (holder.groupDesc != null){
                    holder.groupDesc.setText(item.getSubtitle());
                }

                break;
            case HEADER:
                // INVISIBLE rather than GONE keeps the divider's space, so the first header lays
                // out like the others.
                if(holder.divider != null){
                    //hide divider when first
                    holder.divider.setVisibility(i == 0 ? View.INVISIBLE : View.VISIBLE);
                }
                holder.groupName.setText(name);
                break;
        }
    }

    /**
     * Colours the matched part of the name. Example: "Gmail" with position 1 and lastQuery "ma"
     * spans characters 1 to 3, which is "ma".
     */
    private void highlightName(SimpleViewHolder holder, int startIdx, String name) {
        if (startIdx != -1) {
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(name);
            // The end index is exclusive, so the span covers exactly lastQuery.length() characters
            // from startIdx.
            spannable.setSpan(highlightSpan, startIdx, startIdx + lastQuery.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.groupName.setText(spannable);
        } else {
            holder.groupName.setText(name);
        }
    }

    @Override
    public int getItemCount() {
        // Counts visibleItems, so during a search only matching app rows exist to the
        // RecyclerView.
        return visibleItems.size();
    }

    /**
     * Undoes the registration made in the constructor; without it the event bus keeps calling this
     * adapter.
     */
    public void unregister() {
        InstanceHolder.getInstance().unregister(this);
    }

    /**
     * Searches visibleItems only, so while a search hides the Settings row nothing changes and no
     * event is posted. It stops at the first match. Unlike onEvent, it re-binds the row and posts
     * a PatternEvent, as a checkbox change does.
     */
    public void lockSettingsApp(boolean lock){
        //find Settings app in list and lock/unlock
        int size = visibleItems.size();
        for(int i=0; i<size; i++){
            ListItem item = visibleItems.get(i);
            if("com.android.settings".equals(item.getPackageName())){
                item.setChecked(lock, true);
                notifyItemChanged(i);
                InstanceHolder.getInstance().post(new PatternEvent(item.getPackageName(), lock));
                break;
            }
        }
    }
}
