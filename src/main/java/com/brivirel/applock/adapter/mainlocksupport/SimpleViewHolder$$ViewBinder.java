/*
 * ButterKnife binder that fills SimpleViewHolder's view fields when ButterKnife.bind runs in its
 * constructor, and clears them in unbind. tv_app_name is required, and binding fails when it is
 * missing. cb_lock, iv_app_icon, divider and tv_app_desc are optional and stay null when absent,
 * so code reading them must allow for null.
 */
package com.brivirel.applock.adapter.mainlocksupport;

import android.view.View;

import butterknife.ButterKnife;

import com.brivirel.applock.R;

public class SimpleViewHolder$$ViewBinder<T extends SimpleViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Every layout the adapter inflates for this holder must contain tv_app_name, or binding
        // fails.
        view = finder.findRequiredView(source, R.id.tv_app_name, "field 'groupName'");
        target.groupName = finder.castView(view, R.id.tv_app_name, "field 'groupName'");
        view = finder.findOptionalView(source, R.id.cb_lock, null);
        target.lockMark = finder.castView(view, R.id.cb_lock, "field 'lockMark'");
        view = finder.findOptionalView(source, R.id.iv_app_icon, null);
        target.appIcon = finder.castView(view, R.id.iv_app_icon, "field 'appIcon'");
        // The divider is stored as a plain View with no cast; the adapter only toggles its
        // visibility.
        view = finder.findOptionalView(source, R.id.divider, null);
        target.divider = view;
        view = finder.findOptionalView(source, R.id.tv_app_desc, null);
        target.groupDesc = finder.castView(view, R.id.tv_app_desc, "field 'groupDesc'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the holder's references to the row's views after unbinding.
        target.groupName = null;
        target.lockMark = null;
        target.appIcon = null;
        target.divider = null;
        target.groupDesc = null;
    }
}
