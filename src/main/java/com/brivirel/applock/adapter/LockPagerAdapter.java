/*
 * Pages between a lock screen fragment at position 0 and a question fragment at position 1, and
 * exposes each page through the ConditionChecker interface. The two fields hold the fragments the
 * pager is actually showing, because instantiateItem replaces them with whatever the fragment
 * manager hands back. That lets callers of getFragmentAt reach the attached instances.
 */
package com.brivirel.applock.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.brivirel.applock.fragment.ConditionChecker;
import com.brivirel.applock.fragment.LockUIFragment;
import com.brivirel.applock.fragment.QuestionFragment;

public class LockPagerAdapter extends FragmentPagerAdapter {

    /**
     * Both fragments are created once per adapter. getItem returns these same instances every
     * time; instantiateItem swaps in the ones the fragment manager restored.
     */
    private LockUIFragment lockFragment = new LockUIFragment();
    private QuestionFragment questionFragment = new QuestionFragment();

    public LockPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return questionFragment;
            default:
                return lockFragment;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter reuses a fragment the manager already holds for this position and
        // calls getItem only when none exists.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 1) {
            questionFragment = (QuestionFragment) fragment;
        } else {
            lockFragment = (LockUIFragment) fragment;
        }
        return fragment;
    }

    public ConditionChecker getFragmentAt(int position) {
        // The cast relies on both fragment classes implementing ConditionChecker; any position
        // other than 1 yields the lock fragment.
        return (ConditionChecker) getItem(position);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
