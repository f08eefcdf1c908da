/*
 * Row holder for every layout MainLockAdapter inflates, with fields filled by
 * SimpleViewHolder$$ViewBinder. When the layout has a lock checkbox, a tap anywhere on the row is
 * forwarded as a click on it. The adapter calls lockMark directly for app rows, so those layouts
 * must provide cb_lock.
 */
package com.brivirel.applock.adapter.mainlocksupport;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brivirel.applock.R;
import com.brivirel.applock.view.ThreeStateCheckBox;

public class SimpleViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {
    @Bind(R.id.tv_app_name) public TextView groupName;
    @Nullable @Bind(R.id.cb_lock) public ThreeStateCheckBox lockMark;
    @Nullable @Bind(R.id.iv_app_icon) public ImageView appIcon;
    @Nullable @Bind(R.id.divider) public View divider;
    @Nullable @Bind(R.id.tv_app_desc) public TextView groupDesc;

    public SimpleViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);

        // Header layouts without a checkbox get no row listener, so tapping them does nothing.
        if(lockMark != null){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lockMark.performClick();
                }
            });
        }
    }
}
