/*
 * Lock screen for one SwitchType, with a PIN presenter and a fingerprint controller that both
 * report to one shared callback. On success, unlock() posts AppLockStatusEvent(type, true) and
 * ScreenLockEvent(false) once, then finishes. Stopping without unlocking posts the switch as still
 * locked. The screen also finishes on a TimeoutEvent or an enabling LockEnabledEvent, and it shows
 * native ads handed over by NativeAdManager. The registrations made in onCreate with the ad
 * manager and the event bus are undone in onDestroy.
 */
package com.brivirel.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brivirel.applock.R;
import com.brivirel.applock.ads.nativead.NativeAdManager;
import com.brivirel.applock.event.AppLockStatusEvent;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.event.LockEnabledEvent;
import com.brivirel.applock.event.ScreenLockEvent;
import com.brivirel.applock.event.TimeoutEvent;
import com.brivirel.applock.lock.switches.SwitchType;
import com.brivirel.applock.lockui.LockMode;
import com.brivirel.applock.lockui.LockUiCallback;
import com.brivirel.applock.lockui.fingerprint.FingerprintAuthCallback;
import com.brivirel.applock.lockui.pin.PinLockUIPresenter;
import com.brivirel.applock.tracking.TrackingManager;
import com.mopub.nativeads.NativeAd;

import timber.log.Timber;

public class SwitchLockActivity extends BaseActivity implements NativeAdManager.AdInteractor {
    /**
     * Set in onCreate and replaced by onNewIntent. onCreate throws when neither the intent nor the
     * saved state yields a known id.
     */
    private SwitchType switchType;

    private PinLockUIPresenter presenter;

    private FingerprintAuthCallback lockUIController;

    public @Bind(R.id.container_ad)    ViewGroup mAdContainer;

    private int orientation;
    /**
     * Guards unlock() so its events are posted once. Once set, onStop no longer reports the switch
     * as locked.
     */
    private boolean unlocked;

    /**
     * Shared by the PIN presenter and the fingerprint controller. onExit finishes without
     * unlocking, so onStop reports the switch as still locked.
     */
    private LockUiCallback callback = new LockUiCallback() {
        @Override
        public void onSuccess() {
            Timber.d("onSuccess");
            unlock();
        }

        @Override
        public void onFailure() {
        }

        @Override
        public void onExit() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        ButterKnife.bind(this);
        Timber.d("onCreate");
        NativeAdManager.getInstance().registerInteractor(this);
        InstanceHolder.getInstance().register(this);
        Configuration configuration = getResources().getConfiguration();
        orientation = configuration.orientation;

        // the switch type comes from the intent or, after recreation, from the saved state
        Intent intent = getIntent();
        // The intent's id takes precedence, and the saved state is read only when the intent gives
        // -1. In both places, -1 marks a missing id.
        int switchTypeId = intent != null ? intent.getIntExtra("extra_switch_type", -1) : -1;
        if (switchTypeId == -1) {
            switchTypeId = savedInstanceState.getInt("extra_switch_type", -1);
        }
        if (switchTypeId != -1) {
            switchType = SwitchType.fromId(switchTypeId);
            if (switchType == null) {
                throw new RuntimeException("switch type is null");
            }
        } else {
            throw new RuntimeException("switch type not defined");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(switchType.getNameRes());
        setSupportActionBar(toolbar);
        // The presenter gets savedInstanceState to restore its own state, which
        // onSaveInstanceState writes back through saveState.
        presenter = new PinLockUIPresenter(LockMode.LOCK, callback, savedInstanceState, this);
        presenter.show();
        lockUIController = new FingerprintAuthCallback(toolbar, callback, this);
        TrackingManager.getInstance().getAdjustTracker().trackEvent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lock, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_forget_password:
                TrackingManager.getInstance().getFacebookLogger().logEvent("Forgot Screen Shown", "Source", "Password Screen");
                // startForgotPassword posts LockEnabledEvent(true), which this activity also
                // receives, so it finishes itself.
                ResetLockActivity.startForgotPassword(this, false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reached through SINGLE_TOP when start() is called while this screen is on top. Another
     * switch is reported still locked, and the screen then asks for the new one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        SwitchType newType = SwitchType.fromId(intent.getIntExtra("extra_switch_type", -1));
        // An unknown id, where fromId gives null, or the same type leaves the screen unchanged.
        // The new intent is still stored by setIntent.
        if (newType != null && newType != switchType) {
            InstanceHolder.getInstance().post(new AppLockStatusEvent(switchType, false));
            switchType = newType;
            ((Toolbar) findViewById(R.id.toolbar)).setTitle(switchType.getNameRes());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This is the id onCreate falls back to when it is recreated from an intent with no id.
        outState.putInt("extra_switch_type", switchType.getId());
        presenter.saveState(outState);
    }

    public static void start(Context context, SwitchType switchType) {
        Intent intent = new Intent(context, SwitchLockActivity.class);
        intent.putExtra("extra_switch_type", switchType.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        // Posted as soon as the start is requested, before the screen has actually appeared.
        InstanceHolder.getInstance().post(new ScreenLockEvent(true));
    }


    public void unlock() {
        if (!unlocked) {
            Timber.d("onUnlock");
            unlocked = true;
            InstanceHolder.getInstance().post(new AppLockStatusEvent(switchType, unlocked));
            InstanceHolder.getInstance().post(new ScreenLockEvent(false));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks for an ad on every start. The ad itself arrives later through showAd.
        NativeAdManager.getInstance().showWhenReady();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Posted on each stop while the screen is still locked, for example when leaving via home
        // or via onExit. Once unlock() has run, nothing is posted here.
        if (switchType != null && !unlocked) {
            InstanceHolder.getInstance().post(new AppLockStatusEvent(switchType, unlocked));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy");
        // Posted on every destroy, so a screen closed by exit or timeout also clears the
        // screen-lock state.
        InstanceHolder.getInstance().post(new ScreenLockEvent(false));
        if (mAdContainer != null) {
            mAdContainer.removeAllViews();
        }
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        if (lockUIController != null) {
            lockUIController.release();
            lockUIController = null;
        }
        NativeAdManager.getInstance().unregisterInteractor();
        InstanceHolder.getInstance().unregister(this);
    }

    @Override
    public Context getAdContext() {
        return getApplicationContext();
    }

    @SuppressWarnings("unused")
    public void onEvent(TimeoutEvent event) {
        finish();
    }

    @SuppressWarnings("unused")
    public void onEvent(LockEnabledEvent event) {
        if (event.isEnabled()) {
            finish();
        }
    }


    @Override
    public void showAd(NativeAd ad) {
        // The tag applies only to the next log call, here "needChangeAd".
        Timber.tag("MoPubAdManager");
        Timber.d("needChangeAd");
        // A null ad is ignored and the current ad stays in place. Otherwise the container's
        // content is replaced and the manager is told the ad was shown.
        if (ad != null) {
            View adView = NativeAdManager.createFilledAdView(getApplicationContext(), ad, mAdContainer);
            mAdContainer.removeAllViews();
            mAdContainer.addView(adView);
            NativeAdManager.getInstance().notifyAdShown();
        }
    }
}
