/*
 * Connects LockUIFragment's four public view fields to views found by id in the inflated layout
 * and clears them again. bind looks up each required view and casts it to the declared type of its
 * field, and unbind sets every field back to null so the fragment holds no view references after
 * its view is gone.
 */
package com.brivirel.applock.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.brivirel.applock.R;

public class LockUIFragment$$ViewBinder<T extends com.brivirel.applock.fragment.LockUIFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports a missing id using the quoted field name in its error, and castView
    // then casts the found view to the field's type, here a TextInputLayout or an EditText.
    view = finder.findRequiredView(source, R.id.input_pin_first, "field 'mPinFirstInputContainer'");
    target.mPinFirstInputContainer = finder.castView(view, R.id.input_pin_first, "field 'mPinFirstInputContainer'");
    view = finder.findRequiredView(source, R.id.input_pin_second, "field 'mPinSecondInputContainer'");
    target.mPinSecondInputContainer = finder.castView(view, R.id.input_pin_second, "field 'mPinSecondInputContainer'");
    view = finder.findRequiredView(source, R.id.et_pin_first, "field 'mPinFirst'");
    target.mPinFirst = finder.castView(view, R.id.et_pin_first, "field 'mPinFirst'");
    view = finder.findRequiredView(source, R.id.et_pin_second, "field 'mPinSecond'");
    target.mPinSecond = finder.castView(view, R.id.et_pin_second, "field 'mPinSecond'");
  }

  @Override public void unbind(T target) {
    target.mPinFirstInputContainer = null;
    target.mPinSecondInputContainer = null;
    target.mPinFirst = null;
    target.mPinSecond = null;
  }
}
