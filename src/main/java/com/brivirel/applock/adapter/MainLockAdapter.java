/*
 * Backs an expandable RecyclerView of lockable apps. The top level mixes header, group and
 * standalone app rows, group rows expand into per-launchable child rows, and one native ad row is
 * placed inside groups with more than one child. Rows come from MainLockItemFactory once and are
 * then changed in place: check boxes toggle ListItem flags through two listeners, bulk setters and
 * bus events change them from outside, and changes are announced as PasswordEvent or
 * LockedAppEvent posts through InstanceHolder. setNativeAd, removeAd and onDestroy manage the ad's
 * lifetime, and the adapter registers on InstanceHolder in the constructor and unregisters in
 * onDestroy.
 */
package com.brivirel.applock.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.ads.advertiser.AdNetwork;
import com.brivirel.ads.advertiser.AdTracker;
import com.brivirel.ads.advertiser.AdType;
import com.brivirel.applock.R;
import com.brivirel.applock.ads.nativead.NativeAdLoader;
import com.brivirel.applock.adapter.mainlocksupport.GroupViewHolder;
import com.brivirel.applock.adapter.mainlocksupport.ListItem;
import com.brivirel.applock.adapter.mainlocksupport.MainLockItemFactory;
import com.brivirel.applock.adapter.mainlocksupport.MainLockViewHolder;
import com.brivirel.applock.adapter.mainlocksupport.RowType;
import com.brivirel.applock.category.AppCategory;
import com.brivirel.applock.event.FlagEvent;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.event.LockedAppEvent;
import com.brivirel.applock.event.PasswordEvent;
import com.brivirel.applock.event.PatternEvent;
import com.brivirel.applock.tool.AppIconImageDownloader;
import com.brivirel.applock.util.ViewHitTest;
import com.brivirel.applock.view.ThreeStateCheckBox;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.Iterator;
import java.util.List;

public class MainLockAdapter extends AbstractExpandableItemAdapter<GroupViewHolder, MainLockViewHolder> {

    private final Uri.Builder iconUriBuilder = new Uri.Builder().scheme("app_icon");
    private final LayoutInflater inflater;
    private final ImageSize iconOptions;
    private final MoPubStaticNativeAdRenderer adRenderer;
    private final ImageLoader imageLoader;
    private final List<ListItem> items;
    private NativeAd nativeAd;
    /**
     * Copied into each bound check box's clickable flag, so a change reaches a row only when that
     * row is bound again.
     */
    private boolean itemsClickable;
    private NativeAdLoader adFactory;
    /**
     * Network of the most recently bound ad view, read from that view's tag; used only when
     * reporting ad clicks.
     */
    private com.brivirel.ads.advertiser.AdNetwork adNetworkType;
    /**
     * Can be replaced through setExpandManager; expansion checks and partial refreshes go to
     * whichever manager is current.
     */
    private RecyclerViewExpandableItemManager expandManager;

    public MainLockAdapter(Context context, RecyclerViewExpandableItemManager manager, MainLockItemFactory factory,
                           NativeAdLoader adFactory) {
        expandManager = manager;
        this.adFactory = adFactory;
        imageLoader = ImageLoader.getInstance();
        items = factory.buildLockList();
        inflater = LayoutInflater.from(context);
        // Group ids are the group positions, see getGroupId.
        setHasStableIds(true);
        InstanceHolder.getInstance().register(this);
        // One renderer is kept for the adapter's life and builds the view of every AD row.
        adRenderer = this.adFactory.createRenderer();
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.list_item_icon_size);
        iconOptions = new ImageSize(iconSize, iconSize);
    }

    public void setItemsClickable(boolean clickable) {
        itemsClickable = clickable;
    }

    /**
     * Finds the first standalone app row for the Settings package, sets it, refreshes just that
     * row and posts a PasswordEvent; later matches and grouped children are left alone, and
     * nothing happens when no such row exists.
     */
    public void checkSettingsApp(boolean checked) {
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            if (item.getType() == RowType.CHILD_GROUP) {
                if ("com.android.settings".equals(item.getPackageName())) {
                    item.setChecked(checked, true);
                    expandManager.notifyGroupItemChanged(i);
                    InstanceHolder.getInstance().post(new PasswordEvent(item.getPackageName(), checked));
                    break;
                }
            }
        }
    }

    /**
     * The first call inserts one shared ad row at index 1 of every group with more than one child,
     * so it sits after the first child. Later calls only destroy the previous ad and reuse the
     * rows already inserted. In both cases the new ad gets a click listener, and a full refresh
     * rebinds the ad rows with it.
     */
    public void setNativeAd(NativeAd ad) {
        if (nativeAd != null) {
            nativeAd.destroy();
        } else {
            final ListItem adItem = new ListItem("brivirel_ad", "Ad Ad", AppCategory.UNKNOWN);
            for (ListItem item : items) {
                if (item.getType() == RowType.GROUP) {
                    final List<ListItem> children = item.getChildren();
                    if (children.size() > 1) {
                        children.add(1, adItem);
                    }
                }
            }
        }
        nativeAd = ad;
        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
            }

            @Override
            public void onClick(View view) {
                // adNetworkType is null until an ad row has been bound; in that case only the
                // FlagEvent is posted.
                if (adNetworkType != null) {
                    AdTracker.trackNetworkEvent(AdType.NATIVE, adNetworkType, "rzj8m7");
                }
                InstanceHolder.getInstance().post(new FlagEvent(true));
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Drops "brivirel_ad" rows from groups with more than one child, then destroys the current ad.
     * With no ad set, only the refresh happens.
     */
    public void removeAd() {
        for (ListItem item : items) {
            if (item.getType() == RowType.GROUP) {
                final List<ListItem> children = item.getChildren();
                if (children.size() > 1) {
                    // An explicit iterator is used because rows are removed while the list is
                    // being walked.
                    for (Iterator<ListItem> iterator = children.iterator(); iterator.hasNext(); ) {
                        ListItem inner = iterator.next();
                        if ("brivirel_ad".equals(inner.getName())) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    /**
     * Sets the state of every grouped child whose package matches the event, across all groups,
     * but stops at the first matching non-group row. No refresh is triggered, so rows show the new
     * state on their next bind.
     */
    public void onEvent(PatternEvent event) {
        String packageName = event.getName();
        for (ListItem item : items) {
            if (item.getType() == RowType.GROUP) {
                for (ListItem child : item.getChildren()) {
                    if (packageName.equals(child.getPackageName())) {
                        child.setChecked(event.isEnabled(), false);
                    }
                }
            } else if (packageName.equals(item.getPackageName())) {
                item.setChecked(event.isEnabled(), false);
                break;
            }
        }
    }

    /**
     * Applies one state to every grouped child and every standalone app row. Headers and group
     * rows are untouched, since a group's own flag is recomputed from its children when it is
     * bound. Like onEvent, it does not refresh the list.
     */
    public void setAllChecked(boolean checked) {
        for (ListItem item : items) {
            if (item.getType() == RowType.GROUP) {
                for (ListItem child : item.getChildren()) {
                    child.setChecked(checked, false);
                }
            } else if (item.getType() == RowType.CHILD_GROUP) {
                item.setChecked(checked, false);
            }
        }
    }

    /**
     * Returns null instead of throwing for positions outside the top-level list.
     */
    public ListItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        final List<ListItem> grp = items.get(groupPosition).getChildren();
        // Rows whose child list is null count as having no children.
        return grp != null ? grp.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // The RowType's int value serves as the view type, and the create and bind methods map it
        // back with RowType.fromValue.
        return items.get(groupPosition).getType().getValue();
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return items.get(groupPosition).getChildren().get(childPosition).getType().getValue();
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // A value RowType does not recognise, or a type that is not a top-level row, yields no
        // holder.
        RowType rowType = RowType.fromValue(viewType);
        if (rowType == null) {
            return null;
        }
        switch (rowType) {
            case HEADER:
                return new GroupViewHolder(inflater.inflate(R.layout.item_main_lock_header, parent, false));
            case GROUP:
                return new GroupViewHolder(inflater.inflate(R.layout.item_main_lock_group, parent, false));
            case CHILD_GROUP:
                return new GroupViewHolder(inflater.inflate(R.layout.item_main_lock_group_child, parent, false));
            default:
                return null;
        }
    }

    @Override
    public MainLockViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        RowType rowType = RowType.fromValue(viewType);
        if (rowType == null) return null;
        switch (rowType) {
            case CHILD:
                return new MainLockViewHolder(inflater.inflate(R.layout.item_main_lock, parent, false));
            case AD:
                // The current native ad is rendered at bind, so a later ad reaches the holders
                // already in place.
                View adView = adRenderer.createAdView(parent.getContext(), parent);
                return new MainLockViewHolder(adView);
            default:
                return null;
        }
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int groupPosition, int viewType) {
        ListItem item = items.get(groupPosition);
        final RowType rowType = RowType.fromValue(viewType);
        switch (rowType) {
            case HEADER:
                // The first header has no divider above it; every later header shows one.
                holder.divider.setVisibility(groupPosition == 0 ? View.INVISIBLE : View.VISIBLE);
                holder.groupName.setText(item.getName());
                break;
            case GROUP:
                holder.appIcon.setVisibility(View.VISIBLE);
                // The arrow points up for an expanded group and down for a collapsed one.
                final boolean expanded = expandManager.isGroupExpanded(groupPosition);
                int icon;
                if (expanded) {
                    icon = R.drawable.ic_arrow_up;
                } else {
                    icon = R.drawable.ic_arrow_down;
                }
                holder.appIcon.setImageResource(icon);
                final List<ListItem> children = item.getChildren();
                int checkedChildren = 0;
                // Ad rows are left out of both counts. Example: four children with one ad and two
                // checked apps give nonadsChildren 3 and checkedChildren 2, so the box shows
                // STATE_PARTIAL; three checked gives STATE_ALL and none gives STATE_NONE.
                int nonadsChildren = children.size();
                for (int i = 0; i < children.size(); i++) {
                    final ListItem current = children.get(i);
                    if (current.getType() != RowType.AD) {
                        if (current.isChecked()) {
                            checkedChildren += 1;
                        }
                    } else {
                        nonadsChildren -= 1;
                    }
                }
                // The group's flag follows its children, by the rule MainLockItemFactory first used.
                item.setChecked(checkedChildren != 0, false);
                // The listener is removed before the state is set and put back afterwards, so
                // setting the box during bind cannot reach groupCheckListener and toggle the row
                // again.
                holder.lockMark.setOnCheckedChangeListener(null);
                // 0: all children checked, 1: none checked, 2: some checked
                holder.lockMark.setState(checkedChildren == nonadsChildren ? ThreeStateCheckBox.STATE_ALL : (checkedChildren == 0 ? ThreeStateCheckBox.STATE_NONE : ThreeStateCheckBox.STATE_PARTIAL));
                // The tag carries the top-level position that groupCheckListener reads back as an
                // Integer.
                holder.lockMark.setTag(groupPosition);
                holder.lockMark.setClickable(itemsClickable);
                holder.lockMark.setOnCheckedChangeListener(groupCheckListener);
                holder.groupName.setText(item.getName());
                break;
            case CHILD_GROUP:
                holder.appIcon.setVisibility(View.VISIBLE);
                // A bundled icon resource takes priority; otherwise the icon is loaded by package
                // name through the app_icon URI, and a row with neither leaves the image view
                // unchanged.
                final int groupImgRes = item.getIconRes();
                if (groupImgRes != 0) {
                    holder.appIcon.setImageResource(groupImgRes);
                } else if (!TextUtils.isEmpty(item.getPackageName())) {
                    imageLoader.displayImage(iconUriBuilder.authority(item.getPackageName()).build().toString
                            (), holder.appIcon, iconOptions);
                }
                holder.lockMark.setOnCheckedChangeListener(null);
                // Standalone rows have two states: STATE_ALL when checked, STATE_NONE otherwise.
                holder.lockMark.setState(!item.isChecked() ? ThreeStateCheckBox.STATE_NONE : ThreeStateCheckBox.STATE_ALL);
                holder.lockMark.setTag(groupPosition);
                holder.lockMark.setClickable(itemsClickable);
                holder.lockMark.setOnCheckedChangeListener(groupCheckListener);
                holder.groupName.setText(item.getName());
                holder.groupDesc.setText(item.getSubtitle());
                break;
        }
    }

    @Override
    public void onBindChildViewHolder(MainLockViewHolder holder, int groupPosition, int childPosition, int viewType) {
        final RowType rowType = RowType.fromValue(viewType);
        switch (rowType) {
            case CHILD:
                final ListItem item = items.get(groupPosition).getChildren().get(childPosition);
                holder.appIcon.setVisibility(View.VISIBLE);
                // Child icons are keyed by the child's launchable rather than its package.
                imageLoader.displayImage(AppIconImageDownloader.buildIconUri(item.getLaunchable()), holder.appIcon,
                        iconOptions);
                holder.lockMark.setOnCheckedChangeListener(null);
                holder.lockMark.setState(item.isChecked() ? ThreeStateCheckBox.STATE_ALL : ThreeStateCheckBox.STATE_NONE);
                // The tag packs both positions as text, e.g. group 2, child 5 becomes "2;5", which
                // childCheckListener splits back apart.
                holder.lockMark.setTag(groupPosition + ";" + childPosition);
                holder.lockMark.setClickable(itemsClickable);
                holder.lockMark.setOnCheckedChangeListener(childCheckListener);
                holder.groupName.setText(item.getName());
                break;
            case AD:
                // This needs nativeAd set, which holds because ad rows are only inserted by
                // setNativeAd.
                nativeAd.renderAdView(holder.itemView);
                nativeAd.prepare(holder.itemView);
                // The network comes from the rendered view's tag and falls back to MOPUB when the
                // view has none; the last ad bound decides what onClick reports.
                adNetworkType = (com.brivirel.ads.advertiser.AdNetwork) holder.itemView.getTag();
                if (adNetworkType == null) {
                    adNetworkType = com.brivirel.ads.advertiser.AdNetwork.MOPUB;
                }
                break;
        }
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(GroupViewHolder holder, int groupPosition, int x, int y,
                                                   boolean isSwiping) {
        // Only GROUP rows expand. A touch inside the lock box is excluded so that tapping the box
        // toggles the lock without also expanding or collapsing the group.
        final boolean canExpand = items.get(groupPosition).getType() == RowType.GROUP;
        return canExpand && !ViewHitTest.isPointInView(holder.lockMark, x, y);
    }

    public void setExpandManager(RecyclerViewExpandableItemManager manager) {
        expandManager = manager;
    }

    /**
     * Removes the ad rows and destroys the ad before unregistering from InstanceHolder.
     */
    public void onDestroy() {
        removeAd();
        InstanceHolder.getInstance().unregister(this);
    }

    /**
     * Handles taps on top-level boxes, ignoring the reported state and toggling the row's own
     * flag. Standalone rows refresh only themselves and post a PasswordEvent for their package.
     * GROUP rows post a LockedAppEvent for their lock type, and when expanded their children are
     * rebound too so the child boxes are redrawn.
     */
    private final ThreeStateCheckBox.OnStateChangeListener groupCheckListener =
            new ThreeStateCheckBox.OnStateChangeListener() {
        @Override
        public void onStateChanged(ThreeStateCheckBox checkBox, int state) {
            final int groupPosition = (Integer) checkBox.getTag();
            final ListItem grp = items.get(groupPosition);
            if (grp.getType() != RowType.GROUP) {
                grp.toggle();
                expandManager.notifyGroupItemChanged(groupPosition);
                InstanceHolder.getInstance().post(new
                        PasswordEvent(grp.getPackageName(), grp.isChecked()));
            } else {
                grp.toggle();
                InstanceHolder.getInstance().post(new LockedAppEvent(grp.getLockType(), grp.isChecked()));
                if (expandManager.isGroupExpanded(groupPosition)) {
                    expandManager.notifyGroupAndChildrenItemsChanged(groupPosition);
                } else {
                    expandManager.notifyGroupItemChanged(groupPosition);
                }
            }
        }
    };

    /**
     * Handles taps on child boxes. It toggles the tapped child, copies the new state to every
     * other child in the same group with the same package but a different launchable, and posts
     * one PasswordEvent for the package. The whole list is refreshed so the group row recomputes
     * its three-state box from the children.
     */
    private final ThreeStateCheckBox.OnStateChangeListener childCheckListener =
            new ThreeStateCheckBox.OnStateChangeListener() {
        @Override
        public void onStateChanged(ThreeStateCheckBox checkBox, int state) {
            final String[] tag = checkBox.getTag().toString().split(";");
            final int groupPosition = Integer.parseInt(tag[0]);
            final int childPosition = Integer.parseInt(tag[1]);
            final ListItem parent = items.get(groupPosition);
            final ListItem child = parent.getChildren().get(childPosition);
            child.toggle();
            final String packageName = child.getPackageName();
            final boolean checked = child.isChecked();
            for (ListItem item : parent.getChildren()) {
                if (packageName.equals(item.getPackageName()) && !item.getLaunchable().equals(child.getLaunchable())) {
                    item.setChecked(checked, false);
                }
            }
            notifyDataSetChanged();
            InstanceHolder.getInstance().post(new PasswordEvent(packageName, checked));
        }
    };
}
