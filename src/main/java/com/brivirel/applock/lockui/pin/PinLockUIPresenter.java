/*
 * Runs the four-digit PIN screen. Key presses from KeyboardView edit the PIN held in a
 * PinLockUiPresenterState, and PinCodeRoundView shows its length. A full PIN is either checked
 * against the stored passcode (LOCK) or entered twice and saved (SETUP). Each public constructor
 * binds the views and then runs init; show must be called next to build the dots, attach the key
 * listener and create or restore the state. saveState and a later savedInstanceState carry that
 * state across recreation, and release drops the context and listener.
 */
package com.brivirel.applock.lockui.pin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brivirel.applock.R;
import com.brivirel.applock.lockui.LockMode;
import com.brivirel.applock.lockui.LockUiCallback;
import com.brivirel.applock.util.ColorUtils;
import com.brivirel.applock.util.LayoutUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import timber.log.Timber;

public class PinLockUIPresenter {

	@Bind (R.id.pin_code_keyboard_view) public KeyboardView mKeyboardView;
	@Bind (R.id.pin_code_round_view) protected PinCodeRoundView mPinCodeRoundView;
	@Bind (R.id.pin_code_gray_bar) public View mUnderline;

	protected PinManager pinManager;
	private Handler handler;
	private Bundle savedState;
	private int errorColor;
	private WeakReference<Context> contextRef;
	private LockUiCallback listener;
	private final LockMode mode;
	private PinLockUiPresenterState state;
	private int highlightColor;

	private PinLockUIPresenter(LockMode mode, LockUiCallback listener, Bundle savedInstanceState) {
		this.mode = mode;
		this.listener = listener;
		savedState = savedInstanceState;
	}

	public PinLockUIPresenter(LockMode mode, LockUiCallback listener, Bundle savedInstanceState, Dialog dialog) {
		this(mode, listener, savedInstanceState);

		// Views are bound before init because init already uses mKeyboardView.
		ButterKnife.bind(this, dialog);
		init(dialog.getContext());
	}

	public PinLockUIPresenter(LockMode mode, LockUiCallback listener, Bundle savedInstanceState, View view) {
		this(mode, listener, savedInstanceState);

		ButterKnife.bind(this, view);
		init(view.getContext().getApplicationContext());
	}

	public PinLockUIPresenter(LockMode mode, LockUiCallback listener, Bundle savedInstanceState, Activity activity) {
		this(mode, listener, savedInstanceState);

		ButterKnife.bind(this, activity);
		init(activity.getApplicationContext());
	}

	private void init(Context context) {
		contextRef = new WeakReference<Context>(context);
		errorColor = ColorUtils.getColor(context, R.color.wrong_pin);
		highlightColor = ColorUtils.getColor(context, R.color.lock_trans_white);

		handler = new Handler();
		pinManager = PinManager.getInstance();

		// Only LOCK mode shows the exit image.
		mKeyboardView.setExitVisible(mode == LockMode.LOCK);
	}

	public void show() {
		mPinCodeRoundView.setPinLength(4);

		switch (mode) {
			case LOCK:
				mPinCodeRoundView.setNoPinText(R.string.enter_pin);
				break;
			case SETUP:
				mPinCodeRoundView.setNoPinText(R.string.setup_pin);
				break;
		}

		mKeyboardView.setKeyboardButtonClickedListener(keyListener);

		// Runs once after the first layout, then waits 100 ms so the keypad's screen position is
		// settled.
		mKeyboardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mKeyboardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					mKeyboardView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				mKeyboardView.postDelayed(new Runnable() {
					@Override public void run() {
						int[] location = new int[2];
						mKeyboardView.getLocationOnScreen(location);
						Timber.d("location %s", Arrays.toString(location));

						Context context = contextRef.get();
						if (context != null) {
							DisplayMetrics dm = context.getResources().getDisplayMetrics();
							int displayWidth = dm.widthPixels;
							int leftGap = location[0] + mKeyboardView.getMeasuredWidth();
							int rightGap = displayWidth - (location[0] + mKeyboardView.getMeasuredWidth());

							// Works out to twice the keypad's right edge minus the display width:
							// with a 1280 px display and a keypad at x 600 that is 400 px wide,
							// 1000 minus 280 gives 720.
							int width = leftGap - rightGap;

							// The underline is resized only in landscape on a large screen;
							// otherwise it keeps its layout width.
							if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
									&& LayoutUtils.isLargeScreen()) {
								ViewGroup.LayoutParams lp = mUnderline.getLayoutParams();
								if (lp == null) {
									lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
								}
								lp.width = width;
								mUnderline.setLayoutParams(lp);
								mUnderline.postInvalidate();
							}
						}
					}
				}, 100L);
			}
		});

		// The state must exist before any key press, because the key listener reads it directly.
		if (savedState != null) {
			restoreState(savedState);
		} else {
			state = new PinLockUiPresenterState();
		}
	}

	public void saveState(Bundle outState) {
		Timber.d("onSaveInstanceState");
		outState.putParcelable("extra_state", state);
	}

	private void restoreState(Bundle globalState) {
		state = globalState.getParcelable("extra_state");

		if (state != null) {
			// Restoring goes through updatePin so the dots match the saved PIN.
			updatePin(state.getPin());
		} else {
			state = new PinLockUiPresenterState();
		}
	}

	private KeyboardButtonListener keyListener = new KeyboardButtonListener() {
		@Override public void onButtonClick(KeyboardButton keyboardButton) {
			int value = keyboardButton.getValue();
			String pin = state.getPin();
			Timber.d("click pinCode %s, value %d", pin, value);

			// Clear drops the last digit, so 123 becomes 12; an empty PIN stays empty.
			if (value == KeyboardButton.BUTTON_CLEAR.getValue()) {
				// clear
				if (!TextUtils.isEmpty(pin)) {
					updatePin(pin.substring(0, pin.length() - 1));
				} else {
					updatePin("");
				}
			} else if (value == KeyboardButton.BUTTON_EXIT.getValue()) {
				// exit

				if (mode == LockMode.LOCK) {
					listener.onExit();
					return;
				}
			} else {
				// any digit
				updatePin(pin + value);
			}

			// Reaching four digits starts the check at once, with no confirm key.
			if (state.getPin().length() == 4) {
				onPinCodeInputted();
			}
		}
	};

	protected void onPinCodeInputted() {
		Timber.d("onPinCodeInputted");
		String pin = state.getPin();

		switch (mode) {
			case LOCK:
				Timber.d("onPinCodeInputted LOCK");

				if (pinManager.getPinStorage().checkPasscode(pin)) {
					// A correct PIN resets the attempt count to 1.
					state.setAttempts(1);
					listener.onSuccess();
				} else {
					listener.onFailure();
					shakeError();
				}
				break;
			case SETUP:
				int attempts = state.getAttempts();
				Timber.d("attempts %d", attempts);

				// Every full PIN increments the count, so an odd count takes the first entry and
				// an even count takes the confirmation. Starting from 1, the first entry is stored
				// and the count goes to 2, so the next entry is compared. A mismatch clears the
				// first PIN and moves the count to 3, which starts over.
				if (attempts % 2 == 1) {
					// first try
					state.setFirstPin(pin);
					state.setPin("");
					mPinCodeRoundView.setLength(0);
					mPinCodeRoundView.setNoPinText(R.string.confirm_pin);
				} else {
					// repeat
					if (!TextUtils.isEmpty(pin) && pin.equals(state.getFirstPin())) {
						Timber.d("setup success");
						// Removing the key listener stops further input once the new PIN is saved.
						mKeyboardView.setKeyboardButtonClickedListener(null);
						pinManager.getPinStorage().savePasscode(pin);
						listener.onSuccess();
					} else {
						Timber.d("setup fail");
						state.setFirstPin("");
						state.setPin("");
						mPinCodeRoundView.setNoPinText(R.string.setup_pin);
						listener.onFailure();
						shakeError();
					}
				}

				state.incrementAttempts();
				break;
		}
	}

	private void shakeError() {
		mUnderline.setBackgroundColor(errorColor);

		// The wrong PIN is cleared and the dots go back to the prompt before the shake plays.
		state.setPin("");
		mPinCodeRoundView.setLength(0);

		Context context = contextRef.get();
		if (context != null) {
			Animation roundViewShake = AnimationUtils.loadAnimation(context, R.anim.shake);
			Animation underlineShake = AnimationUtils.loadAnimation(context, R.anim.shake);
			mPinCodeRoundView.startAnimation(roundViewShake);
			mUnderline.startAnimation(underlineShake);
		}
	}

	public void updatePin(String pin) {
		// Longer input is cut to four digits, so 12345 is kept as 1234.
		if (pin.length() > 4) {
			pin = pin.substring(0, 4);
		}

		// Any edit restores the highlight color that shakeError may have replaced with the error
		// color.
		mUnderline.setBackgroundColor(highlightColor);
		state.setPin(pin);
		mPinCodeRoundView.setLength(pin.length());
	}

	public void release() {
		contextRef.clear();
		listener = null;
	}
}
