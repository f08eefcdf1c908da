/*
 * Small layout helpers. The large-screen flag is cached by init and stays false until init runs.
 * setStatusBarOffset makes room for the status bar above a toolbar, and assertNotMainThread
 * compares the current thread's looper with the main one.
 */
package com.brivirel.applock.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

public class LayoutUtils {

    private static boolean largeScreen;

    /**
     * Caches the screen size class; called once by the Application.
     */
    public static void init(Context context) {
        // screenLayout packs several fields, so the mask keeps only the size class, which is then
        // compared as a number; LARGE and XLARGE both pass.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        largeScreen = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True for large and xlarge screens (tablets).
     */
    public static boolean isLargeScreen() {
        return largeScreen;
    }

    /**
     * From API 21 the window is laid out behind the status bar, so the toolbar is pushed down by
     * the status bar height.
     */
    public static void setStatusBarOffset(Toolbar toolbar, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int offset = 0;
        // The height is looked up by name among the platform's resources. When no such dimen
        // exists the id is 0, the offset stays 0 and the toolbar keeps its size.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            offset = context.getResources().getDimensionPixelSize(resId);
        }
        // Each call adds the offset again, so a second call on the same toolbar pushes it down
        // twice.
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + offset,
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        // Only a fixed pixel height grows by the offset. MATCH_PARENT and WRAP_CONTENT are
        // negative constants and are left as they are, so the padding alone makes room.
        if (params != null && params.height > 0) {
            params.height += offset;
            toolbar.setLayoutParams(params);
        }
    }

    /**
     * Throws when called on the main thread; for blocking work such as bitmap loading.
     */
    public static void assertNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main thread");
        }
    }
}
