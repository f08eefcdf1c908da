/*
 * Keypad key view that inflates its own layout and fills in an optional label and icon from XML
 * attributes. KeyboardView uses setImageVisible to show or hide the icon of its exit key.
 */
package com.brivirel.applock.lockui.pin;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirel.applock.R;

public class KeyboardButtonView extends RelativeLayout {

	private Context context;

	public KeyboardButtonView(Context context) {
		this(context, null);
	}

	public KeyboardButtonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KeyboardButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		applyAttributes(attrs, defStyleAttr);
	}

	private void applyAttributes(AttributeSet attrs, int defStyleAttr) {

		// Only views built from XML outside the layout editor get content; a view made in code, or
		// shown in the editor, stays empty.
		if (attrs != null && !isInEditMode()) {
			Resources.Theme theme = context.getTheme();
			// Values are read by the R.styleable indexes, which aapt orders by attribute id.
			TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.KeyboardButtonView, defStyleAttr, 0);

			// button text, button icon
			String buttonText = ta.getString(R.styleable.KeyboardButtonView_text);
			Drawable buttonIcon = ta.getDrawable(R.styleable.KeyboardButtonView_icon);
			// The array is recycled once both values are read and before inflation, so it must not
			// be used after this point.
			ta.recycle();

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			KeyboardButtonView rootView = (KeyboardButtonView) inflater.inflate(R.layout.view_keyboard_button, this);

			if (buttonText != null) {
				TextView label = (TextView) rootView.findViewById(R.id.keyboard_button_textview);
				if (label != null) {
					label.setText(buttonText);
				}
			}

			// The icon view is made visible only when an icon attribute is set, so keys without
			// one keep the layout's own visibility.
			if (buttonIcon != null) {
				ImageView imageView = (ImageView) rootView.findViewById(R.id.keyboard_button_imageview);
				if (imageView != null) {
					imageView.setImageDrawable(buttonIcon);
					imageView.setVisibility(VISIBLE);
				}
			}
		}
	}

	/**
	 * This needs the inflated layout, so it only works on keys built from XML.
	 */
	public void setImageVisible(int visibility) {
		findViewById(R.id.keyboard_button_imageview).setVisibility(visibility);
	}

}
