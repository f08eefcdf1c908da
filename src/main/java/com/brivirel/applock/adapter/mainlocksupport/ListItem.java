/*
 * Holds the data for one row of the lock list. The constructor used fixes the row type as header,
 * group, child group, ad or child, and fills only the fields that kind of row needs. A group row
 * can hold child rows through setChildren. When toggle is called, or setChecked is called with
 * change on, the row passes itself to its listener. The listener then reads the new state and acts
 * on it.
 */
package com.brivirel.applock.adapter.mainlocksupport;

import com.brivirel.applock.category.AppCategory;
import com.brivirel.applock.model.LaunchableItem;

import java.util.List;

public final class ListItem {
    private RowType type;

    private AppCategory lockType;

    private String name;
    private String subtitle;
    private boolean checked;
    private int iconRes;
    private String packageName;
    private LaunchableItem launchable;

    private List<ListItem> children;

    private ItemChangeListener listener;

    /**
     * Stays -1 until setPosition is called.
     */
    private int position = -1;

    //header
    public ListItem(String name) {
        this.name = name;
        this.type = RowType.HEADER;
    }

    //group
    public ListItem(int iconRes, String name, AppCategory lockType, ItemChangeListener listener) {
        this.iconRes = iconRes;
        this.name = name;
        this.lockType = lockType;
        this.listener = listener;
        this.type = RowType.GROUP;
    }

    //childGroup
    public ListItem(String subtitle, String name, int iconRes, boolean checked, ItemChangeListener listener) {
        this.subtitle = subtitle;
        this.name = name;
        this.iconRes = iconRes;
        this.checked = checked;
        this.listener = listener;
        this.type = RowType.CHILD_GROUP;
    }

    //ad
    public ListItem(String appName, String subtitle, AppCategory lockType) {
        this.name = appName;
        this.subtitle = subtitle;
        this.lockType = lockType;
        this.type = RowType.AD;
        this.checked = false;
    }

    //child
    public ListItem(String name, boolean checked, ItemChangeListener listener, AppCategory lockType, LaunchableItem launchable) {
        this.name = name;
        this.checked = checked;
        this.listener = listener;
        this.lockType = lockType;
        this.launchable = launchable;
        this.type = RowType.CHILD;
    }

    public void setChildren(List<ListItem> children) {
        this.children = children;
    }

    public RowType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * A child row built with a launchable item reports that item's package. Any other row returns
     * the value stored by setPackageName, or null if that was never called.
     */
    public String getPackageName() {
        return launchable != null ? launchable.getPackageName() : packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public LaunchableItem getLaunchable() {
        return launchable;
    }

    public List<ListItem> getChildren() {
        return children;
    }

    public AppCategory getLockType() {
        return lockType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * With change false, only the field is updated. With change true, the listener is called, and
     * only the group, child group and child constructors set one.
     */
    public void setChecked(boolean checked, boolean change) {
        this.checked = checked;
        if (change) {
            listener.onItemChanged(this);
        }
    }

    /**
     * The state is flipped before the listener runs, so a row that was checked reports false
     * through isChecked when the listener reads it.
     */
    public void toggle() {
        this.checked = !checked;
        listener.onItemChanged(this);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Changes only the type tag. The fields filled by the original constructor stay as they were.
     */
    public void setType(RowType type) {
        this.type = type;
    }
}
