/*
 * Shows SettingsFragment under a toolbar that has an up button. When the launching intent carries
 * reorder_to_front, that flag is passed on to the fragment. start() opens the screen normally.
 * startReorderToFront() opens it in a new task and clears any activities stacked above an existing
 * instance. Each create logs a settings-shown tracking event, and a permission result with request
 * code 113 marks fingerprint as ready.
 */
package com.brivirel.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.brivirel.applock.R;
import com.brivirel.applock.fragment.SettingsFragment;
import com.brivirel.applock.prefs.AppPreferences;
import com.brivirel.applock.tracking.TrackingManager;

public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_settings);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_activity_settings);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        Intent intent = getIntent();
        boolean isReorderToFront = intent.getBooleanExtra("reorder_to_front", false);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        SettingsFragment fragment = new SettingsFragment();
        // replace is used instead of add, so each create, recreation included, puts a fresh
        // fragment in the container in place of any restored one.
        transaction.replace(R.id.container_fragment_settings, fragment);

        // Arguments are attached only when the flag is true. Otherwise the fragment receives no
        // arguments bundle at all.
        if (isReorderToFront) {
            Bundle args = new Bundle();
            args.putBoolean("reorder_to_front", isReorderToFront);
            fragment.setArguments(args);
        }

        transaction.commit();
        TrackingManager.getInstance().getFacebookLogger().logEvent("Settings Screen Shown");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only defers to super. setIntent is not called, so getIntent() still returns the intent
        // this instance was created with.
        super.onNewIntent(intent);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    public static void startReorderToFront(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        // NEW_TASK lets a non-activity context start the screen. CLEAR_TOP finishes any activities
        // above an existing SettingsActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("reorder_to_front", true);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow is handled exactly like the back button.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 113 is handled. For it, the fingerprint-ready flag is set without
            // reading grantResults.
            case 113:
                AppPreferences.getInstance().setFingerPrintReady(true);
                break;
        }
    }
}
