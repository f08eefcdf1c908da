/*
 * Row holder whose view fields ButterKnife fills through GroupViewHolder$$ViewBinder, with only
 * tv_app_name required. A tap anywhere on the row is forwarded as a click on the lock checkbox.
 * This happens only when the layout has both the checkbox and the description text.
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

public class GroupViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {
    @Bind(R.id.tv_app_name) public TextView groupName;
    @Nullable @Bind(R.id.cb_lock) public ThreeStateCheckBox lockMark;
    @Nullable @Bind(R.id.iv_app_icon) public ImageView appIcon;
    @Nullable @Bind(R.id.divider) public View divider;
    @Nullable @Bind(R.id.tv_app_desc) public TextView groupDesc;

    public GroupViewHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);

        // Rows lacking either view get no row listener, so only the checkbox itself reacts to taps
        // there.
        if(lockMark != null && groupDesc != null){
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // performClick runs the checkbox's own click handling, so a row tap and a
                    // checkbox tap take the same path.
                    lockMark.performClick();
                }
            });
        }
    }
}
