/*
 * Copies the permission guide's title, description and OK button from the view hierarchy into the
 * activity's fields and routes OK clicks to onOkClick. unbind sets all three fields back to null.
 */
package com.brivirel.applock.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brivirel.applock.R;

public class PermissionGuideActivity$$ViewBinder<T extends PermissionGuideActivity> implements
        ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails if the id is absent from the layout, and the quoted description
        // names the field in the error.
        view = finder.findRequiredView(source, R.id.tv_title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.tv_title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.tv_desc, "field 'mDesc'");
        target.mDesc = finder.castView(view, R.id.tv_desc, "field 'mDesc'");
        view = finder.findRequiredView(source, R.id.btn_ok, "field 'mOkAction' and method 'onOkClick'");
        target.mOkAction = finder.castView(view, R.id.btn_ok, "field 'mOkAction'");
        // A debouncing listener ignores rapid repeat clicks, so a quick double tap calls onOkClick
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOkClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mTitle = null;
        target.mDesc = null;
        target.mOkAction = null;
    }
}
