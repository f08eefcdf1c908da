/*
 * Wires the two buttons of the developer screen to their handler methods on the target activity.
 * Each click goes through a ButterKnife debouncing listener rather than a plain click listener. No
 * view is stored in a field of the target, so unbinding has nothing to clear.
 */
package com.brivirel.applock.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brivirel.applock.R;

public class DevActivity$$ViewBinder<T extends com.brivirel.applock.activity.DevActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description if the layout lacks the id, so the bound layout
    // must contain both buttons.
    view = finder.findRequiredView(source, R.id.btn_backup_db, "method 'backUpDbClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backUpDbClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_fingerprint_dialog, "method 'showFingerprintDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showFingerprintDialog();
      }
    });
  }

  @Override
  public void unbind(T target) {
  }
}
