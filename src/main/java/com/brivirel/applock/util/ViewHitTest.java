/*
 * Hit-tests a point against a view's drawn bounds by shifting its layout box by the translation,
 * rounded to whole pixels.
 */
package com.brivirel.applock.util;

import android.view.View;

public class ViewHitTest {

    /**
     * Whether the point (x, y), taken in the coordinates of v's parent, falls inside v as it is
     * drawn, translation included.
     */
    public static boolean isPointInView(View v, int x, int y) {
        final int tx = (int) (v.getTranslationX() + 0.5f);
        final int ty = (int) (v.getTranslationY() + 0.5f);
        final int left = v.getLeft() + tx;
        final int top = v.getTop() + ty;
        // Both edges are inclusive, so a view 100 pixels wide at left 0 accepts x from 0 to 100.
        return x >= left && x <= left + v.getWidth() && y >= top && y <= top + v.getHeight();
    }
}
