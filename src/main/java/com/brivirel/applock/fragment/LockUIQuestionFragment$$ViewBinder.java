/*
 * Binds LockUIQuestionFragment's pager and page indicator fields by id and routes clicks on the
 * continue button to its onContinueClick method. unbind nulls the two view fields.
 */
package com.brivirel.applock.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brivirel.applock.R;

public class LockUIQuestionFragment$$ViewBinder<T extends com.brivirel.applock.fragment.LockUIQuestionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mCirclePageIndicator'");
    target.mCirclePageIndicator = finder.castView(view, R.id.indicator, "field 'mCirclePageIndicator'");
    view = finder.findRequiredView(source, R.id.btn_continue, "method 'onContinueClick'");
    // DebouncingOnClickListener filters rapid repeated clicks, so a quick double tap does not run
    // onContinueClick twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onContinueClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mCirclePageIndicator = null;
  }
}
