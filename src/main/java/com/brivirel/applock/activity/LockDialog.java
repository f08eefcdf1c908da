/*
 * A full-screen system-alert dialog that covers a locked app until the PIN or fingerprint check
 * passes. show() sets the app before the dialog is shown; onCreate then builds the toolbar, the
 * PIN presenter and the fingerprint controller, and loads the app's icon and a thumbnail
 * background off the UI thread, tinting the toolbar from the thumbnail. Unlocking posts a
 * LockableAppEvent through InstanceHolder and dismisses the dialog. Every other exit ends at the
 * home screen unless returnHomeOnStop was cleared first. The dialog also receives native ads as
 * the ad manager's interactor.
 */
package com.brivirel.applock.activity;

import bolts.Continuation;
import bolts.Task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brivirel.applock.R;
import com.brivirel.applock.ads.nativead.NativeAdManager;
import com.brivirel.applock.event.CounterEvent;
import com.brivirel.applock.event.FlagEvent;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.event.LockEnabledEvent;
import com.brivirel.applock.event.LockableAppEvent;
import com.brivirel.applock.event.TimeoutEvent;
import com.brivirel.applock.lockui.LockMode;
import com.brivirel.applock.lockui.LockUiCallback;
import com.brivirel.applock.lockui.fingerprint.FingerprintAuthCallback;
import com.brivirel.applock.lockui.pin.PinLockUIPresenter;
import com.brivirel.applock.model.LockableApp;
import com.brivirel.applock.tool.ThumbnailLoader;
import com.brivirel.applock.tracking.GoogleAnalyticsTracker;
import com.brivirel.applock.tracking.TrackingManager;
import com.brivirel.applock.util.ColorUtils;
import com.brivirel.applock.util.LayoutUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.flurry.android.FlurryAgent;
import com.mopub.nativeads.NativeAd;

import java.util.concurrent.Callable;

import timber.log.Timber;

public class LockDialog extends Dialog implements NativeAdManager.AdInteractor {
    /**
     * Keeps what the presenter saves when an orientation change rebuilds the UI; the new presenter
     * is created with this same bundle.
     */
    private final Bundle presenterState = new Bundle();
    private LockableApp lockableApp;
    /**
     * The orientation read at creation, compared with the value of each CounterEvent to decide
     * whether to rebuild the layout.
     */
    private int orientation;
    private PinLockUIPresenter presenter;
    private Drawable navigationIcon;
    /**
     * An "app_icon" scheme URI whose authority is the locked app's package, passed to the image
     * loader to fetch that app's icon.
     */
    private String iconUri;

    /**
     * The last color applied to the toolbar. Zero means none has been applied yet, and the layout
     * listener then skips re-tinting.
     */
    private int toolbarTint;
    private Drawable overflowIcon;
    private FingerprintAuthCallback toolbarController;
    /**
     * Ensures the unlock event is posted and dismiss is requested only once, even if success is
     * reported repeatedly.
     */
    private boolean unlockRequested;
    @Bind(R.id.iv_icon_blur)
    public ImageView mBackgroundBlur;
    @Bind(R.id.container_ad)
    public ViewGroup mAdContainer;
    /**
     * Read in onStop to decide whether to launch the home screen. It defaults to true, so any exit
     * that does not clear it ends on home.
     */
    private boolean returnHomeOnStop = true;
    /**
     * Shared by the PIN presenter and the fingerprint controller. Success unlocks, failure does
     * nothing here, and exit leaves for the home screen.
     */
    private LockUiCallback lockUiCallback = new LockUiCallback() {
        @Override
        public void onSuccess() {
            unlock();
        }

        @Override
        public void onFailure() {

        }

        @Override
        public void onExit() {
            // The home intent is sent here, and the flag is then cleared so that onStop does not
            // launch home a second time.
            lockableApp.setLockedNow(false);

            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            returnHomeOnStop = false;

            // Dismissal is posted 200 ms after home is launched. Posting on a view runs it on the
            // UI thread.
            mBackgroundBlur.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 200);
        }
    };

    private LockDialog(Context context, int theme) {
        super(context, theme);
        // Registers as the ad interactor from construction; onStop unregisters it.
        NativeAdManager.getInstance().registerInteractor(this);
    }

    public static void show(Context context, LockableApp lockableApp) {
        LockDialog dialog = new LockDialog(context, R.style.Theme_AppLock_StatusBarTransparent_Light);
        // The app must be set before show(), because the first show() runs onCreate, which reads
        // it.
        dialog.setLockableApp(lockableApp);
        dialog.show();
    }


    @Override
    public void showAd(NativeAd ad) {
        Timber.tag("MoPubAdManager");
        Timber.d("needChangeAd");
        // A null ad leaves the container unchanged. Otherwise the container ends up holding only
        // the new ad view before the manager is told the ad was shown.
        if (ad != null) {
            View adView = NativeAdManager.createFilledAdView(getContext(), ad, mAdContainer);
            mAdContainer.removeAllViews();
            mAdContainer.addView(adView);
            NativeAdManager.getInstance().notifyAdShown();
        }
    }

    @Override
    public Context getAdContext() {
        return getContext().getApplicationContext();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Timber.d("onAttachedToWindow");
        // Pairs with the unregister in onDetachedFromWindow, as the analytics session started here
        // ends there.
        InstanceHolder.getInstance().register(this);

        FlurryAgent.onStartSession(getContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Timber.d("onCreate");
        Context context = getContext();
        orientation = context.getResources().getConfiguration().orientation;
        overflowIcon = context.getResources().getDrawable(R.drawable.ic_action_overflow);

        // The window flags, window type and fullscreen layout flag are applied before
        // super.onCreate and setContentView build the content.
        applyWindowFlags(getWindow());

        final View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        setCancelable(true);

        iconUri = new Uri.Builder().scheme("app_icon").authority(lockableApp.getPackageName()).build().toString();

        // Without an app, no navigation icon, presenter, background or toolbar menu is set up.
        if (lockableApp != null) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setUpNavigationIcon(toolbar);
            }
            setUpLockUi();
        }

        // A one-shot listener: after the first layout it re-applies the stored tint to the
        // overflow icon, if a color was already chosen, then removes itself so later layouts skip
        // this.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (toolbarTint != 0) {
                    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                    if (toolbar != null) {
                        DrawableCompat.setTint(overflowIcon, toolbarTint);
                        toolbar.setOverflowIcon(overflowIcon);
                    }
                }
                removeLayoutListener(decorView, this);
            }
        });
        TrackingManager trackingManager = TrackingManager.getInstance();
        trackingManager.getAdjustTracker().trackEvent();
        GoogleAnalyticsTracker analyticsTracker = trackingManager.getAnalyticsTracker();
        if (analyticsTracker != null) {
            analyticsTracker.sendScreen(LockDialog.class.getName());
        }
    }

    /**
     * Below API 16 only the deprecated removeGlobalOnLayoutListener exists, so the method is
     * chosen by SDK level.
     */
    public static void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    private void applyWindowFlags(Window window) {
        // The mask equals the flags, so exactly these three bits are set and other flags are kept.
        // They make the window fullscreen, pass touches outside the window to windows behind it,
        // and keep the window from taking input focus.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // TYPE_SYSTEM_ALERT lets the dialog appear over other apps from a non-activity context,
        // which requires the system alert window permission.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        if (!LayoutUtils.isLargeScreen()) {
            // Small screens are locked to portrait
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(256);
            // copyFrom brings over the window's current attributes, so only the forced portrait
            // orientation changes when they are set back.
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            window.setAttributes(layoutParams);
        }

    }

    /**
     * Builds the lock UI on the current content view. It runs from onCreate and again after an
     * orientation change re-inflates the layout, so each call rebinds the views and creates a new
     * presenter and fingerprint controller.
     */
    private void setUpLockUi() {
        ButterKnife.bind(this);
        presenter = new PinLockUIPresenter(LockMode.LOCK, lockUiCallback, presenterState, this);
        presenter.show();
        setUpBackground();
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final Context context = getContext();
        LayoutUtils.setStatusBarOffset(toolbar, context.getApplicationContext());
        toolbar.inflateMenu(R.menu.menu_lock);
        toolbar.getMenu();
        // Only the forget-password item has an action: it opens ResetLockActivity's
        // forgot-password flow. Every click returns true, even for other ids.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_forget_password:
                        TrackingManager.getInstance().getFacebookLogger().logEvent("Forgot Screen Shown", "Source", "Password Screen");
                        ResetLockActivity.startForgotPassword(context, true);
                        break;
                }
                return true;
            }
        });
        // setUpNavigationIcon runs first in onCreate and sets the launcher icon synchronously, so
        // the icon is non-null here. On a rebuild, the last loaded icon is reused.
        if (navigationIcon != null) {
            toolbar.setNavigationIcon(navigationIcon);
        }
        NativeAdManager.getInstance().showWhenReady();
        toolbarController = new FingerprintAuthCallback(toolbar, lockUiCallback, this);
    }

    /**
     * Starts with the launcher icon. For this app's own package that icon is used at once. For any
     * other app, the app's icon is loaded in the background at list-icon size and set on the UI
     * thread, with the launcher icon kept as the fallback.
     */
    private void setUpNavigationIcon(final Toolbar toolbar) {
        navigationIcon = getContext().getResources().getDrawable(R.mipmap.ic_launcher);
        if ("com.brivirel.applock".equals(lockableApp.getPackageName())) {
            toolbar.setNavigationIcon(navigationIcon);
        } else {
            Task.callInBackground(new Callable() {
                @Override
                public Object call() {
                    return loadIcon();
                }

                public Bitmap loadIcon() {
                    int size = getContext().getResources().getDimensionPixelSize(R.dimen.list_item_icon_size);
                    ImageSize targetSize = new ImageSize(size, size);
                    Bitmap icon = ImageLoader.getInstance().loadImageSync(iconUri, targetSize);

                    if (icon != null) {
                        // Only the width is checked, and scaling makes a size-by-size square. For
                        // example, with size 48 a 96×96 icon becomes 48×48, while a 32×32 icon is
                        // kept as it is.
                        if (icon.getWidth() > size) {
                            icon = Bitmap.createScaledBitmap(icon, size, size, true);
                        }
                    }

                    return icon;
                }
            }).continueWith(new Continuation<Bitmap, Object>() {
                @Override
                public Object then(Task<Bitmap> task) {
                    Bitmap icon = task.getResult();
                    if (icon != null) {
                        navigationIcon = new BitmapDrawable(getContext().getResources(), icon);
                    }
                    // continueWith runs even when loading failed. getResult is then null, so the
                    // launcher icon is set.
                    toolbar.setNavigationIcon(navigationIcon);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * For this app, the background is the primary color and the toolbar white. For another app, a
     * thumbnail is loaded in the background, shown behind the lock UI and used to color the
     * toolbar. If no thumbnail comes back, the primary color and a white toolbar are used.
     */
    private void setUpBackground() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if ("com.brivirel.applock".equals(lockableApp.getPackageName())) {
            mBackgroundBlur.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.colorPrimary));
            if (toolbar != null) {
                applyToolbarColor(toolbar, Color.WHITE);
                tintToolbarFromBitmap(toolbar, null);
            }
        } else {
            Task.callInBackground(new Callable() {
                @Override
                public Object call() {
                    return loadBackground();
                }

                public Bitmap loadBackground() {
                    return new ThumbnailLoader(lockableApp.getPackageName(), getContext()).getBitmap();
                }
            }).continueWith(new Continuation<Bitmap, Object>() {
                @Override
                public Object then(Task<Bitmap> task) {
                    final Bitmap icon = task.getResult();
                    if (icon != null) {
                        mBackgroundBlur.setImageBitmap(icon);
                    } else {
                        mBackgroundBlur.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.colorPrimary));
                    }
                    if (toolbar != null) {
                        tintToolbarFromBitmap(toolbar, icon);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private void tintToolbarFromBitmap(final Toolbar toolbar, Bitmap icon) {
        if (icon != null) {

            Palette.Builder builder = new Palette.Builder(icon);
            // Palette samples only the top-left region: half the width and a sixth of the height.
            // For example, a 1080×1920 thumbnail is sampled from (0,0) to (540,320).
            builder.setRegion(0, 0, icon.getWidth() / 2, icon.getHeight() / 6);
            builder.generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    int solidColor = ColorUtils.getDominantColor(palette);
                    // Rebuilding the color from its red, green and blue channels drops the alpha,
                    // so the toolbar color is opaque. For example, 0x80336699 becomes 0xFF336699.
                    solidColor = Color.rgb(Color.red(solidColor), Color.green(solidColor), Color.blue(solidColor));
                    applyToolbarColor(toolbar, solidColor);
                }
            });
        } else {
            applyToolbarColor(toolbar, Color.WHITE);
        }
    }

    /**
     * Stores the color for the layout listener, colors the title and sets it to the app's name,
     * then tints the overflow icon.
     */
    private void applyToolbarColor(Toolbar toolbar, int color) {
        toolbarTint = color;
        toolbar.setTitleTextColor(toolbarTint);
        if (lockableApp != null) {
            toolbar.setTitle(lockableApp.getAppName());
        }
        Drawable menuIcon = DrawableCompat.wrap(overflowIcon);
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        overflowIcon.mutate();
        DrawableCompat.setTint(menuIcon, color);
        // The tinted wrapper is kept, which the layout listener tints again.
        overflowIcon = menuIcon;
        toolbar.setOverflowIcon(overflowIcon);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        Timber.d("onKeyDown");
        // Only a first back press, not an auto-repeat, dismisses the dialog. The flag is set so
        // that onStop sends the user home.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            returnHomeOnStop = true;
            dismiss();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Timber.d("onStop");
        // Launches home unless an unlock, exit or event path cleared the flag. The release steps
        // below null their fields, so a second stop does not release them again.
        if (returnHomeOnStop) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setOnMenuItemClickListener(null);
        }
        if (mAdContainer != null) {
            mAdContainer.removeAllViews();
        }
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        if (toolbarController != null) {
            toolbarController.release();
            toolbarController = null;
        }
        NativeAdManager.getInstance().unregisterInteractor();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Timber.d("onDetachedFromWindow");
        InstanceHolder.getInstance().unregister(this);

        FlurryAgent.onEndSession(getContext());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(CounterEvent event) {
        // The event's value is treated as the current orientation. For example, if the dialog was
        // created in portrait (1), a value of 2 rebuilds the layout and stores 2, and a later 2
        // does nothing.
        int currentOrientation = event.getValue();
        Timber.d("onEventMainThread OrientationChangeEvent");
        if ( orientation != currentOrientation) {
            Timber.d("Orientation Changed");
            // The presenter's state is saved before release, so that setUpLockUi's new presenter
            // starts from it on the re-inflated layout.
            presenter.saveState(presenterState);
            presenter.release();
            setContentView(R.layout.activity_lock);
            if (toolbarController != null) {
                toolbarController.release();
            }
            setUpLockUi();
            orientation = currentOrientation;
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(TimeoutEvent event) {
        // A timeout closes the dialog without launching the home screen.
        returnHomeOnStop = false;
        dismiss();
    }

    @SuppressWarnings("unused")
    public void onEvent(LockEnabledEvent event) {
        // Only an event reporting enabled closes the dialog; a disabled one is ignored.
        if (event.isEnabled()) {
            returnHomeOnStop = false;
            dismiss();
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(FlagEvent event) {
        // This event closes only a dialog covering this app's own package; dialogs for other apps
        // ignore it.
        if (lockableApp != null && "com.brivirel.applock".equals(lockableApp.getPackageName())) {
            returnHomeOnStop = false;
            dismiss();
        }
    }

    public void unlock() {
        if (!unlockRequested) {
            unlockRequested = true;
            if (lockableApp != null) {
                // The app is posted in a LockableAppEvent, then the dialog closes without going
                // home, leaving the app underneath visible.
                InstanceHolder.getInstance().post(new LockableAppEvent(lockableApp));
            }
            returnHomeOnStop = false;
            dismiss();
        }
    }

    /**
     * Must be called before the dialog is first shown, since onCreate reads the package name from
     * this field.
     */
    public void setLockableApp(LockableApp lockableApp) {
        this.lockableApp = lockableApp;
    }
}
