/*
 * Assigns the lock screen's ad container view to mAdContainer, failing if the layout lacks it.
 * unbind sets the field back to null.
 */
package com.brivirel.applock.activity;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.brivirel.applock.R;

public class SwitchLockActivity$$ViewBinder<T extends SwitchLockActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.container_ad, "field 'mAdContainer'");
        target.mAdContainer = finder.castView(view, R.id.container_ad, "field 'mAdContainer'");
    }

    @Override
    public void unbind(T target) {
        target.mAdContainer = null;
    }
}
