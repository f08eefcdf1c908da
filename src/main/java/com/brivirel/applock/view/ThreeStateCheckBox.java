/*
 * An ImageView that acts as a lock toggle. setState stores the state, swaps the drawable and calls
 * the listener, and a click computes the next state and passes it to setState. The field starts at
 * -1 so that the constructor's setState(STATE_NONE) gets past the equality check and sets the
 * first image.
 */
package com.brivirel.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brivirel.applock.R;

/**
 * Lock mark with three states: STATE_ALL (locked, or every child locked), STATE_NONE (unlocked)
 * and STATE_PARTIAL (some children locked). A click turns it to STATE_NONE from STATE_ALL and to
 * STATE_ALL otherwise; every change of state is reported to the listener.
 */
public class ThreeStateCheckBox extends ImageView {
    public static final int STATE_ALL = 0;
    public static final int STATE_NONE = 1;
    public static final int STATE_PARTIAL = 2;

    /**
     * -1 matches no constant, so the first setState always goes through.
     */
    private int state = -1;
    private OnStateChangeListener listener;

    public ThreeStateCheckBox(Context context) {
        this(context, null);
    }

    public ThreeStateCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThreeStateCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        // The listener is still null here, so this first change is never reported.
        setState(STATE_NONE);
    }

    public int getState() {
        return state;
    }

    public void setState(int newState) {
        // Setting the current state again does nothing, so no report is repeated. A value other
        // than 0, 1 or 2 is stored as given and shows the unlocked image.
        if (state == newState) {
            return;
        }
        state = newState;
        switch (newState) {
            case STATE_ALL:
                setImageResource(R.drawable.ic_check_locked);
                break;
            case STATE_PARTIAL:
                setImageResource(R.drawable.ic_check_partial);
                break;
            default:
                setImageResource(R.drawable.ic_check_unlocked);
        }
        // Changes made from code are reported as well as clicks, so clearing the listener first
        // keeps them silent.
        if (listener != null) {
            listener.onStateChanged(this, newState);
        }
    }

    /**
     * A null listener stops the reports, e.g. while a recycled row is bound.
     */
    public void setOnCheckedChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // One click on a partly locked group therefore locks all of it. The state and its report
        // come before super.performClick, so a click listener already sees the new state.
        setState(state == STATE_ALL ? STATE_NONE : STATE_ALL);
        return super.performClick();
    }

    public interface OnStateChangeListener {
        void onStateChanged(ThreeStateCheckBox checkBox, int state);
    }
}
