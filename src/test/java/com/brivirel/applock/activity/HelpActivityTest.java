/*
 * Checks that HelpActivity shows a Help tab and a More tab, that selecting More moves the pager to
 * page 1 with a MoreFragment, and that Up finishes the activity.
 */
package com.brivirel.applock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.brivirel.applock.R;
import com.brivirel.applock.fragment.Steps;
import com.brivirel.helpmorelib.more.MoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpAndMoreTabsAndUpCloses() {
        Steps.prepare();
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup();
        Steps.idle();
        HelpActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        // Tab titles are compared with the app's string resources, so a translated title still
        // passes.
        assertEquals(activity.getString(R.string.bw_help), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.bw_more), tabs.getTabAt(1).getText().toString());

        tabs.getTabAt(1).select();
        // The idle lets the pager follow the tab selection before its position is read.
        Steps.idle();
        ViewPager pager = activity.findViewById(R.id.help_more_pager);
        assertEquals(1, pager.getCurrentItem());
        // This relies on the fragment manager listing the pager's pages in order, with More at
        // index 1.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof MoreFragment);

        // android.R.id.home is the Up button's item id, and selecting it is expected to finish the
        // activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
