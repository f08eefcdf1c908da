/*
 * Row that shows one dot per entered PIN digit, or a prompt text when no digits are entered.
 * setPinLength builds the pool of dot views once the expected length is known. setLength then adds
 * or removes those pooled views in the container to match the digit count, and records the count
 * it last showed in currentLength. The prompt text view is built here from the same attributes and
 * swapped into the container whenever the count drops to zero.
 */
package com.brivirel.applock.lockui.pin;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirel.applock.R;
import com.github.omadahealth.typefaceview.TypefaceTextView;

import java.util.ArrayList;
import java.util.List;

public class PinCodeRoundView extends RelativeLayout {
	private Context context;
	private int pinLength;

	private ViewGroup dotContainer;
	private TextView noPinText;

	/**
	 * Pool of dot views filled by setPinLength; setLength only moves these in and out of
	 * dotContainer.
	 */
	private List<ImageView> dots;
	private int currentLength;

	private Drawable emptyDotDrawable;
	private Drawable fullDotDrawable;

	public PinCodeRoundView(Context context) {
		this(context, null);
	}

	public PinCodeRoundView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PinCodeRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		applyAttributes(attrs, defStyleAttr);
	}

	private void applyAttributes(AttributeSet attrs, int defStyleAttr) {

		if (attrs != null && !isInEditMode()) {
			Resources.Theme theme = context.getTheme();
			TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.PinCodeView, defStyleAttr, 0);

			// empty dot drawable
			emptyDotDrawable = ta.getDrawable(R.styleable.PinCodeView_emptyDot);
			// Each drawable falls back to a bundled default when its attribute is absent.
			if (emptyDotDrawable == null) {
				emptyDotDrawable = getResources().getDrawable(R.drawable.pin_code_round_empty);
			}

			// full dot drawable
			fullDotDrawable = ta.getDrawable(R.styleable.PinCodeView_fullDot);
			if (fullDotDrawable == null) {
				fullDotDrawable = getResources().getDrawable(R.drawable.pin_code_round_full);
			}


			ta.recycle();

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			PinCodeRoundView rootView = (PinCodeRoundView) inflater.inflate(R.layout.view_round_pin_code, this);

			dotContainer = (ViewGroup) rootView.findViewById(R.id.round_container);
			dots = new ArrayList<ImageView>();

			// The prompt is a separate view, not part of the inflated layout, so setLength can
			// swap it in and out of the dot container.
			noPinText = new TypefaceTextView(getContext(), attrs, defStyleAttr);
			noPinText.setText(R.string.enter_pin);
			noPinText.setTextColor(Color.WHITE);
			int textSize = getResources().getDimensionPixelSize(R.dimen.enter_pin_text_size);
			noPinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	/**
	 * Sets number of dots to display.
	 *
	 * @param length number of entered digits; 0 shows the "no pin" text
	 */
	public void setLength(final int length) {

		if (length > 0) {
			// If we were in "no pin" mode, clear containter
			if (currentLength == 0) {
				// Empties the container before the first dot is added, so the prompt never sits
				// beside the dots.
				if (dotContainer.getChildCount() > 1) {
					dotContainer.removeAllViews();
				} else if (dotContainer.getChildCount() == 1) {
					dotContainer.removeViewAt(0);
				}
			}

			// Add/Remove dots
			if (length > currentLength) {

				// Adds the dots from currentLength up to length; for example, going from 1 to 3
				// adds dots 1 and 2. Nothing is added when length is larger than the pool.
				for (int i = currentLength; i < length; i++) {
					if (length <= dots.size()) {
						dotContainer.addView(dots.get(i));
					}
				}

			} else {

				// Shrinking removes only the last child, one dot per call, which matches a single
				// clear press.
				if (dotContainer.getChildCount() > 0 && length < currentLength) {
					dotContainer.removeViewAt(dotContainer.getChildCount() - 1);
				}
			}

		} else {
			// A zero or negative length shows only the prompt, including on the first call when
			// currentLength is already 0.
			if (currentLength != length) {
				dotContainer.removeAllViews();
				dotContainer.addView(noPinText);
			} else {
				if (currentLength == 0) {
					dotContainer.removeAllViews();
					dotContainer.addView(noPinText);
				}
			}
		}

		currentLength = length;
	}

	public int getCurrentLength() {
		return currentLength;
	}

	public void setEmptyDotDrawable(Drawable emptyDotDrawable) {
		this.emptyDotDrawable = emptyDotDrawable;
	}

	public void setFullDotDrawable(Drawable fullDotDrawable) {
		this.fullDotDrawable = fullDotDrawable;
	}

	public void setEmptyDotDrawable(int drawableRes) {
		this.emptyDotDrawable = getResources().getDrawable(drawableRes);
	}

	public void setFullDotDrawable(int drawableRes) {
		this.fullDotDrawable = getResources().getDrawable(drawableRes);
	}

	public void setPinLength(int pinLength) {
		this.pinLength = pinLength;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// generate dots
		for (int i = 0; i < pinLength; i++) {
			ImageView dot = (ImageView) inflater.inflate(R.layout.view_round, dotContainer, false);
			// Every dot uses the full drawable, and no dot is in the container until setLength
			// adds it.
			dot.setImageDrawable(fullDotDrawable);
			dots.add(dot);
		}

		// Starts in prompt mode with an empty container.
		setLength(0);
	}

	public void setNoPinText(int resId) {
		noPinText.setText(resId);
	}

	public void setNoPinText(String text) {
		noPinText.setText(text);
	}
}
