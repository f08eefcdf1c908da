/*
 * Wires a WelcomeGuideFragment to its layout for ButterKnife. bind finds each required view,
 * stores it in its package-visible field, and hooks the next and skip buttons to onNextClick and
 * onSkipClick through debounced listeners; unbind clears the four fields.
 */
package com.brivirel.applock.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brivirel.applock.R;

public class WelcomeGuideFragment$$ViewBinder<T extends com.brivirel.applock.fragment.WelcomeGuideFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;



    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mNext' and method 'onNextClick'");
      target.mNext = finder.castView(view, R.id.btn_next, "field 'mNext'");
      ((View) view).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onNextClick();
        }
      });




    view = finder.findRequiredView(source, R.id.btn_skip, "field 'mSkip' and method 'onSkipClick'");
      target.mSkip = finder.castView(view, R.id.btn_skip, "field 'mSkip'");
      ((View) view).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSkipClick();
        }
      });




    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");


      target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");




    view = finder.findRequiredView(source, R.id.indicator, "field 'mCirclePageIndicator'");


      target.mCirclePageIndicator = finder.castView(view, R.id.indicator, "field 'mCirclePageIndicator'");
  }

  /**
   * The click listeners stay on the buttons; only the field references are dropped.
   */
  @Override
  public void unbind(T target) {
    target.mNext = null;
    target.mSkip = null;
    target.mViewPager = null;
    target.mCirclePageIndicator = null;
  }
}
