/*
 * Blocks user swipes while pagingEnabled is false by answering false to both touch hooks before
 * ViewPager sees the event. Page changes made from code through the inherited ViewPager methods
 * still work.
 */
package com.brivirel.applock.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, so pages change only from code.
 */
public class NoSwipeViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public NoSwipeViewPager(Context context) {
        super(context);
    }

    public NoSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits: while paging is off, ViewPager never sees the event, so child
        // views keep their touches.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
