/*
 * PIN keypad that inflates a grid of twelve key views, listens for their clicks, and turns each
 * click into the matching KeyboardButton for one registered listener. The keys are looked up once,
 * when the view is built from XML, and kept in a list that setExitVisible searches for the exit
 * key. With no listener set, clicks are dropped, so a caller can freeze the keypad by passing
 * null.
 */
package com.brivirel.applock.lockui.pin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivirel.applock.R;

import java.util.ArrayList;
import java.util.List;

public class KeyboardView extends RelativeLayout implements View.OnClickListener {

	private Context context;
	private KeyboardButtonListener listener;
	/**
	 * Holds the twelve keys in order: digits 0 to 9, then clear, then pin_code_button_10. It stays
	 * null when the view is built without attributes.
	 */
	private List<KeyboardButtonView> buttons;


	public KeyboardView(Context context) {
		this(context, null);
	}

	public KeyboardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(attrs, defStyleAttr);
	}

	private void init(AttributeSet attrs, int defStyleAttr) {

		// Layout and keys exist only for XML-built views outside the layout editor.
		if (attrs != null && !isInEditMode()) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			KeyboardView rootView = (KeyboardView) inflater.inflate(R.layout.view_keyboard, this);


			bindButtons(rootView);
		}
	}

	private void bindButtons(KeyboardView view) {
		buttons = new ArrayList<KeyboardButtonView>();
		buttons.add((KeyboardButtonView) view.findViewById(R.id.pin_code_button_0));
		buttons.add((KeyboardButtonView) view.findViewById(R.id.pin_code_button_1));
		buttons.add((KeyboardButtonView) view.findViewById(R.id.pin_code_button_2));
		buttons.add((KeyboardButtonView) view.findViewById(R.id.pin_code_button_3));
		buttons.add((KeyboardButtonView) view.findViewById(R.id.pin_code_button_4));
		buttons.add((KeyboardButtonView) view.findViewById(R.id.pin_code_button_5));
		buttons.add((KeyboardButtonView) view.findViewById(R.id.pin_code_button_6));
		buttons.add((KeyboardButtonView) view.findViewById(R.id.pin_code_button_7));
		buttons.add((KeyboardButtonView) view.findViewById(R.id.pin_code_button_8));
		buttons.add((KeyboardButtonView) view.findViewById(R.id.pin_code_button_9));
		buttons.add((KeyboardButtonView) view.findViewById(R.id.pin_code_button_clear));
		buttons.add((KeyboardButtonView) view.findViewById(R.id.pin_code_button_10));

		// The keypad itself handles clicks for every key, so onClick tells them apart by view id.
		for (View button : buttons) {
			button.setOnClickListener(this);
		}
	}

	@Override public void onClick(View view) {
		if (listener != null) {
			// Keys are matched by resource id, not by list position; pin_code_button_10 maps to
			// BUTTON_EXIT, not to a digit.
			int viewId = view.getId();

			if (viewId == R.id.pin_code_button_0) {
				listener.onButtonClick(KeyboardButton.BUTTON_0);
			} else if (viewId == R.id.pin_code_button_1) {
				listener.onButtonClick(KeyboardButton.BUTTON_1);
			} else if (viewId == R.id.pin_code_button_2) {
				listener.onButtonClick(KeyboardButton.BUTTON_2);
			} else if (viewId == R.id.pin_code_button_3) {
				listener.onButtonClick(KeyboardButton.BUTTON_3);
			} else if (viewId == R.id.pin_code_button_4) {
				listener.onButtonClick(KeyboardButton.BUTTON_4);
			} else if (viewId == R.id.pin_code_button_5) {
				listener.onButtonClick(KeyboardButton.BUTTON_5);
			} else if (viewId == R.id.pin_code_button_6) {
				listener.onButtonClick(KeyboardButton.BUTTON_6);
			} else if (viewId == R.id.pin_code_button_7) {
				listener.onButtonClick(KeyboardButton.BUTTON_7);
			} else if (viewId == R.id.pin_code_button_8) {
				listener.onButtonClick(KeyboardButton.BUTTON_8);
			} else if (viewId == R.id.pin_code_button_9) {
				listener.onButtonClick(KeyboardButton.BUTTON_9);
			} else if (viewId == R.id.pin_code_button_10) {
				listener.onButtonClick(KeyboardButton.BUTTON_EXIT);
			} else if (viewId == R.id.pin_code_button_clear) {
				listener.onButtonClick(KeyboardButton.BUTTON_CLEAR);
			}
		}
	}

	/**
	 * Sets visibility of "exit" button image.
	 *
	 * @param exitVisible {@code true} to show "exit" button image, {@code false} to hide it.
	 */
	public void setExitVisible(boolean exitVisible) {
		KeyboardButtonView exitButton = null;
		// Scans every key and keeps the last one with the exit id; if none matches, nothing
		// changes.
		for (KeyboardButtonView button : buttons) {
			if (button.getId() == R.id.pin_code_button_10) {
				exitButton = button;
			}
		}

		if (exitButton != null) {
			// GONE rather than INVISIBLE, so the hidden image takes no space in the key.
			exitButton.setImageVisible(exitVisible ? VISIBLE : GONE);
		}
	}

	/**
	 * Replaces any earlier listener; null stops all dispatch.
	 */
	public void setKeyboardButtonClickedListener(KeyboardButtonListener listener) {
		this.listener = listener;
	}

}
