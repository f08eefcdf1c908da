/*
 * Runs the first-launch tutorial as a ViewPager with a page indicator and next and skip buttons.
 * Finishing marks the guide as shown and posts LockScreenShownEvent. onCreate binds to
 * PermissionService and registers for its callbacks, so an accessibility grant can update the page
 * at position 2 in place. onStart and onStop forward to the adapter's resume and pause, so the
 * view must exist before either runs.
 */
package com.brivirel.applock.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivirel.applock.R;
import com.brivirel.applock.adapter.WelcomeAdapter;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.event.LockScreenShownEvent;
import com.brivirel.applock.permission.PermissionListener;
import com.brivirel.applock.permission.PermissionService;
import com.brivirel.applock.permission.PermissionType;
import com.brivirel.applock.prefs.AppPreferences;
import com.brivirel.applock.tracking.TrackingManager;
import com.viewpagerindicator.CirclePageIndicator;

public class WelcomeGuideFragment extends Fragment implements PermissionListener {
    private boolean bound;
    private PermissionService permissionService;
    /**
     * Created in onCreateView; onStart, onStop and onAccessibilityChanged all dereference it.
     */
    private WelcomeAdapter adapter;

    @Bind(R.id.btn_next)
    Button mNext;

    @Bind(R.id.btn_skip)
    Button mSkip;

    @Bind(R.id.viewpager)
    ViewPager mViewPager;

    @Bind(R.id.indicator)
    CirclePageIndicator mCirclePageIndicator;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                bound = true;
                PermissionService.LocalBinder binder = (PermissionService.LocalBinder) service;
                permissionService = binder.getService();
                permissionService.addListener(WelcomeGuideFragment.this);
            } else {
                onServiceDisconnected(null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (permissionService != null && bound) {
                permissionService.removeListener(WelcomeGuideFragment.this);
            }
            bound = false;
            permissionService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackingManager.getInstance().getFacebookLogger().logEvent("Tutorial Shown");
        if (permissionService == null && !bound) {
            Intent intent = new Intent(getActivity(), PermissionService.class);
            getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_AppLock_Dark));
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        ButterKnife.bind(this, view);
        // Keeps up to three pages on each side alive, so the position-2 page view can still be
        // found by tag when it is not the current page.
        mViewPager.setOffscreenPageLimit(3);
        adapter = new WelcomeAdapter(getActivity());
        // True only if the service connection has already completed; otherwise the adapter starts
        // as not granted and onAccessibilityChanged updates it later.
        adapter.setPermissionsGranted(permissionService != null && bound && permissionService.isPermissionGranted());
        mViewPager.setAdapter(adapter);
        mCirclePageIndicator.setViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // At positions 0 and 1, Skip is visible and the button reads next; from position 2
                // on, Skip is hidden and the button reads OK.
                mSkip.setVisibility(position < 2 ? View.VISIBLE : View.GONE);
                mNext.setText(position < 2 ? R.string.tutorial_button_next : R.string.tutorial_button_OK);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        adapter.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.pause();
    }

    @OnClick(R.id.btn_skip)
    public void onSkipClick() {
        int position = mViewPager.getCurrentItem();
        // Position 0 logs "Welcome" and any other position logs "Settings".
        String step = position == 0 ? "Welcome"
                : "Settings";
        TrackingManager.getInstance().getFacebookLogger().logEvent(
                "Tutorial Skipped",
                "Step", step);
        finishTutorial();
    }

    @OnClick(R.id.btn_next)
    public void onNextClick() {
        int position = mViewPager.getCurrentItem();
        // From position 1 a tap moves to 2 with animation; at 2 it logs completion and finishes.
        if (position < 2) {
            mViewPager.setCurrentItem(position + 1, true);
        } else {
            TrackingManager.getInstance().getFacebookLogger().logEvent(
                    "Tutorial Completed");
            finishTutorial();
        }
    }

    private void finishTutorial() {
        // The shown flag is written before the event is posted.
        AppPreferences.getInstance().setWelcomeGuideShown(true);
        InstanceHolder.getInstance().post(new LockScreenShownEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding doesn't call onServiceDisconnected, so the listener is removed here first.
        serviceConnection.onServiceDisconnected(null);
        // Ends the binding made in onCreate.
        getActivity().unbindService(serviceConnection);
    }

    @Override
    public void onPermissionChanged(PermissionType type, boolean isGranted) {

    }

    @Override
    public void onServiceStateChanged(boolean started) {

    }

    @Override
    public void onAccessibilityChanged(boolean granted) {
        if (granted) {
            adapter.setPermissionsGranted(true);
            // If no attached view has the tag "2", only the adapter flag changes. Otherwise a new
            // view holder is built over that view to reach its title and description.
            View view = mViewPager.findViewWithTag(String.valueOf(2));
            if (view != null) {
                WelcomeAdapter.WelcomePageViewHolder holder =
                        new WelcomeAdapter.WelcomePageViewHolder(view);
                holder.mTitle.setText(R.string.tutorial_permissions_OK_title);
                holder.mDesc.setText(R.string.tutorial_permissions_OK_desc);
            }
        }
    }
}
