/*
 * Lets a switch preference show a long title over several lines by turning off single-line mode on
 * the title view each time the row is bound.
 */
package com.brivirel.applock.view;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A SwitchPreferenceCompat whose title may span several lines instead of being cut off.
 */
public class LongTitleSwitchPreferenceCompat extends SwitchPreferenceCompat {

    public LongTitleSwitchPreferenceCompat(Context context) {
        super(context);
    }

    public LongTitleSwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongTitleSwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The super call binds the row first, so the change is made after it. It is repeated on
        // every bind because a reused row may come from a layout set up elsewhere.
        super.onBindViewHolder(holder);
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        // A layout with no view of id android.R.id.title is left as it is.
        if (title != null) {
            title.setSingleLine(false);
        }
    }
}
