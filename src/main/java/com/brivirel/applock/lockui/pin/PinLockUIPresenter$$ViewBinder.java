/*
 * Connects the presenter's keypad, dot row and underline fields to views found by id in the given
 * source, and sets them back to null on unbind. Each lookup is required, so a layout missing any
 * of the three ids fails at bind time.
 */
package com.brivirel.applock.lockui.pin;

import android.view.View;

import butterknife.ButterKnife;

import com.brivirel.applock.R;

public class PinLockUIPresenter$$ViewBinder<T extends PinLockUIPresenter> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(ButterKnife.Finder finder, T target, Object source) {
		target.mKeyboardView = finder.castView((View) finder.findRequiredView(source, R.id.pin_code_keyboard_view, "field 'mKeyboardView'"), R.id.pin_code_keyboard_view, "field 'mKeyboardView'");
		target.mPinCodeRoundView = finder.castView((View) finder.findRequiredView(source, R.id.pin_code_round_view, "field 'mPinCodeRoundView'"), R.id.pin_code_round_view, "field 'mPinCodeRoundView'");
		target.mUnderline = (View) finder.findRequiredView(source, R.id.pin_code_gray_bar, "field 'mUnderline'");
	}

	@Override public void unbind(T target) {
		target.mKeyboardView = null;
		target.mPinCodeRoundView = null;
		target.mUnderline = null;
	}
}
