/*
 * Assigns the blurred-background image view and the ad container from the layout into the dialog's
 * public fields, failing if either id is missing. unbind nulls both fields so the dialog stops
 * referencing those views.
 */
package com.brivirel.applock.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.brivirel.applock.R;

public class LockDialog$$ViewBinder<T extends com.brivirel.applock.activity.LockDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_icon_blur, "field 'mBackgroundBlur'");
    // castView casts to the field's declared type, so these ids must refer to an ImageView and a
    // ViewGroup.
    target.mBackgroundBlur = finder.castView(view, R.id.iv_icon_blur, "field 'mBackgroundBlur'");
    view = finder.findRequiredView(source, R.id.container_ad, "field 'mAdContainer'");
    target.mAdContainer = finder.castView(view, R.id.container_ad, "field 'mAdContainer'");
  }

  @Override
  public void unbind(T target) {
    target.mBackgroundBlur = null;
    target.mAdContainer = null;
  }
}
