/*
 * Supplies a fragment pager with up to two pages: a help page at position 0 and a page from the
 * helper library at position 1. Both titles are read once from string resources in the
 * constructor, and the second page is dropped when the library reports it unavailable.
 */
package com.brivirel.applock.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivirel.applock.R;
import com.brivirel.helpmorelib.HelpMoreLib;
import com.brivirel.helpmorelib.help.HelpFragment;
import com.brivirel.helpmorelib.more.MoreFragment;

import timber.log.Timber;

public class HelpPagerAdapter extends FragmentPagerAdapter {

    private final String moreTitle;
    private final String helpTitle;
    private int pageCount = 2;

    public HelpPagerAdapter(Context c, FragmentManager fm) {
        super(fm);
        moreTitle = c.getString(R.string.bw_more);
        helpTitle = c.getString(R.string.bw_help);

        // With the count reduced to 1 the pager never asks for position 1, so getItem and
        // getPageTitle only see position 0.
        if (!HelpMoreLib.isMoreAvailable()) {
            pageCount--;
        }
    }

    @Override
    public Fragment getItem(int position) {
        Timber.d("item: %d", position);
        switch (position) {
            case 0:
                return new HelpFragment();
            case 1:
                return new MoreFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 1:
                return moreTitle;
            default:
                return helpTitle;
        }
    }
}
