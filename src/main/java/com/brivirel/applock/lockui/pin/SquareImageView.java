/*
 * Image view that makes itself square by shrinking to its smaller measured side.
 */
package com.brivirel.applock.lockui.pin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// After the normal measure pass the smaller side is kept, so a 120 by 80 result becomes 80
		// by 80.
		if (height > width) {
			setMeasuredDimension(width, width);
		} else {
			setMeasuredDimension(height, height);
		}
	}
	
}
