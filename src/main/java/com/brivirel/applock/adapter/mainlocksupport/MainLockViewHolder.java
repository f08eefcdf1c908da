/*
 * Holds the views of one lock-list row, looked up by id with findViewById instead of ButterKnife.
 * Any id missing from the layout leaves its field null, ctaButton included. When the row has a
 * lock checkbox, a tap anywhere on the row performs a click on that checkbox.
 */
package com.brivirel.applock.adapter.mainlocksupport;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirel.applock.R;
import com.brivirel.applock.view.ThreeStateCheckBox;

public class MainLockViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {
    public TextView groupName;
    public ThreeStateCheckBox lockMark;
    public Button ctaButton;
    public ImageView appIcon;

    public MainLockViewHolder(View v) {
        super(v);

        groupName = (TextView)v.findViewById(R.id.tv_app_name);
        lockMark = (ThreeStateCheckBox)v.findViewById(R.id.cb_lock);
        ctaButton = (Button)v.findViewById(R.id.btn_cta);
        appIcon = (ImageView)v.findViewById(R.id.iv_app_icon);

        // Without a checkbox the row gets no click listener at all.
        if(lockMark != null){
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lockMark.performClick();
                }
            });
        }
    }
}
