/*
 * Shows help pages in a swipeable pager with tabs, below a toolbar whose up arrow closes the
 * screen. A "Help Screen Shown" event is logged on creation. The tab strip is hidden when the
 * adapter has fewer than two pages, so a single page appears without tabs.
 */
package com.brivirel.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.brivirel.applock.R;
import com.brivirel.applock.adapter.HelpPagerAdapter;
import com.brivirel.applock.tracking.TrackingManager;

public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        TrackingManager.getInstance().getFacebookLogger().logEvent("Help Screen Shown");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the up arrow is enabled only when an action bar
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        HelpPagerAdapter adapter = new HelpPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.help_more_pager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from the pager's adapter, so it has to come after
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        if (adapter.getCount() < 2) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, HelpActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        switch (item.getItemId()) {
            // The up arrow finishes this activity instead of navigating to a parent, which returns
            // to whatever screen started it.
            case android.R.id.home:
                finish();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }


}
