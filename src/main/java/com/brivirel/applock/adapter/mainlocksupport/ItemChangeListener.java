/*
 * Callback a list row calls when its checked state is changed.
 */
package com.brivirel.applock.adapter.mainlocksupport;

public interface ItemChangeListener {
    void onItemChanged(ListItem item);
}
