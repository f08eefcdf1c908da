/*
 * Drives the ad code through MoPub classes that return no ads, and reads results from callbacks
 * collected into lists and from the Flurry events in the Robolectric log. Each test gets a freshly
 * prepared host and a plain Activity to serve as the ad context. Banner tests load custom events
 * straight into an OptimizedBannerView through reflection, then match logged event names, networks
 * and error texts. Interstitial tests call loadInterstitial on each event with a recording
 * listener. The main looper is idled after each load so posted callbacks run before any check.
 */
package com.brivirel.applock.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.ads.advertiser.AdNetwork;
import com.brivirel.applock.Host;
import com.brivirel.applock.activity.MainLockActivity;
import com.brivirel.applock.ads.nativead.NativeAdManager;
import com.brivirel.applock.lockui.pin.PinManager;
import com.brivirel.applock.prefs.AppPreferences;
import com.mopub.mobileads.AmazonAd;
import com.mopub.mobileads.CachedBannerView;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.LSMopubBannerAdapter;
import com.mopub.mobileads.LSMopubInterstitialAdapter;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MyTargetMopubEventBanner;
import com.mopub.mobileads.MyTargetMopubEventInterstitial;
import com.mopub.mobileads.OptimizedBannerView;
import com.mopub.mobileads.QuickBannerView;
import com.mopub.mobileads.RFMMopubInterstitialAdapter;
import com.mopub.nativeads.NativeAd;
import com.mopub.optimizer.OptimizerConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ads through the ad SDK stand-ins, which never fill: the banner, the custom events MoPub
 * loads into it, the interstitial custom events and the lock screens' native ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Plain Activity built through resume; serves as the context for banner views, listeners and
     * loads.
     */
    private Activity activity;

    @Before
    public void setUp() {
        Host.prepare();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void bannerStaysHiddenWithoutFill() {
        // With no fill the banner must go GONE, and exactly one total-fail event must be logged,
        // under network "Mopub".
        OptimizedBannerView banner = new OptimizedBannerView(activity);
        new BannerAdController(banner).load();
        idle();

        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(Collections.singletonList("Mopub"), networks("Banner_Loading_Total_Fail", null));
        banner.destroy();
    }

    @Test
    public void customEventsReportNoFillUnderTheirNetwork() throws Exception {
        OptimizedBannerView banner = new OptimizedBannerView(activity);
        // Each event gets a valid server extra, yet all three must log a fail and a total fail
        // under their own network names, in load order.
        loadCustomEvent(banner, AmazonAd.class, "appKey", "applock");
        loadCustomEvent(banner, MyTargetMopubEventBanner.class, "slotId", "7");
        loadCustomEvent(banner, LSMopubBannerAdapter.class, "slotId", "applock");

        assertEquals(Arrays.asList("a9", "mytarget", "Talravik"), networks("Banner_Loading_Fail", null));
        assertEquals(Arrays.asList("a9", "mytarget", "Talravik"), networks("Banner_Loading_Total_Fail", null));
        banner.destroy();
    }

    @Test
    public void customEventsWithoutTheirServerExtraFailAsMisconfigured() throws Exception {
        OptimizedBannerView banner = new OptimizedBannerView(activity);
        // A missing extra, or "seven" where "7" works, must be reported as
        // ADAPTER_CONFIGURATION_ERROR under each event's network.
        loadCustomEvent(banner, AmazonAd.class, null, null);
        loadCustomEvent(banner, MyTargetMopubEventBanner.class, "slotId", "seven");
        loadCustomEvent(banner, LSMopubBannerAdapter.class, null, null);

        assertEquals(Arrays.asList("a9", "mytarget", "Talravik"),
                networks("Banner_Loading_Fail", MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.getMessage()));
        banner.destroy();
    }

    @Test
    public void interstitialCustomEventsForwardNoFill() throws Exception {
        // onInterstitialLoaded adds null, so an unexpected successful load shows up in the list
        // and breaks the equality check.
        final List<MoPubErrorCode> failures = new ArrayList<>();
        CustomEventInterstitial.CustomEventInterstitialListener mopub = new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() {
                failures.add(null);
            }

            public void onInterstitialFailed(MoPubErrorCode errorCode) {
                failures.add(errorCode);
            }

            public void onInterstitialShown() {
            }

            public void onInterstitialClicked() {
            }

            public void onInterstitialDismissed() {
            }
        };
        // Called through reflection with access checks turned off, the same way for all three
        // event classes.
        Method load = CustomEventInterstitial.class.getDeclaredMethod("loadInterstitial", Context.class,
                CustomEventInterstitial.CustomEventInterstitialListener.class, Map.class, Map.class);
        load.setAccessible(true);
        // One map holds both "slotId" and "appId" and is passed to all three events.
        Map<String, String> extras = new HashMap<>();
        extras.put("slotId", "7");
        extras.put("appId", "applock");
        for (CustomEventInterstitial event : Arrays.asList(new LSMopubInterstitialAdapter(),
                new MyTargetMopubEventInterstitial(), new RFMMopubInterstitialAdapter())) {
            // Each event must report exactly once, giving UNSPECIFIED, CUSTOM and NO_FILL in the
            // listed order.
            load.invoke(event, activity, mopub, new HashMap<String, Object>(), extras);
            idle();
        }

        assertEquals(Arrays.asList(MoPubErrorCode.UNSPECIFIED, MoPubErrorCode.CUSTOM, MoPubErrorCode.NO_FILL), failures);
    }

    @Test
    public void lockScreenShowsANativeAdOnlyOnceOneLoads() {
        final List<NativeAd> shown = new ArrayList<>();
        NativeAdManager manager = NativeAdManager.getInstance();
        manager.registerInteractor(new NativeAdManager.AdInteractor() {
            public void showAd(NativeAd ad) {
                shown.add(ad);
            }

            public Context getAdContext() {
                return activity;
            }
        });
        // Asking to show before any ad has loaded must show nothing.
        manager.showWhenReady();
        idle();
        assertTrue(shown.isEmpty());

        NativeAd ad = new NativeAd();
        // The first loaded ad is shown and marked shown; the second must not reach showAd, so the
        // list holds only the first.
        manager.onAdLoaded(ad);
        manager.notifyAdShown();
        manager.onAdLoaded(new NativeAd());
        idle();
        assertEquals(Collections.singletonList(ad), shown);
        // Notifying after unregistering must not throw even though no interactor is left.
        manager.unregisterInteractor();
        manager.notifyAdShown();
    }

    @Test
    public void closedMainListsBannerNoLongerWaitsForTheConfig() {
        // A stored PIN and secret answer make the activity start as it would for a user who has
        // finished setup.
        PinManager.getInstance().getPinStorage().savePasscode("1234");
        AppPreferences.getInstance().setSecretAnswer("answer");
        ActivityController<MainLockActivity> list = Robolectric.buildActivity(MainLockActivity.class).setup();
        idle();
        // banners that earlier tests left open hear the broadcast as well
        int open = configLoadedLogs();
        list.pause().stop().destroy();

        // Each broadcast logs one event per listening banner. For example, with 3 banners open,
        // the first call returns 3. Once the list's banner is gone, the second broadcast adds 2,
        // so the total is 5 and 5 - 3 = 3 - 1.
        assertEquals(open - 1, configLoadedLogs() - open);
    }

    @Test
    public void quickBannerLoadsAgainAfterAFailureAndReportsEachFailureOnce() throws Exception {
        // Replaces OptimizerConfig's static "instance" with a subclass that enables the quick
        // banner with key "quick" and a limit of 3000. The finally block resets it to null so
        // later tests do not inherit it.
        Field config = OptimizerConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, new OptimizerConfig() {
            public boolean isQuickBannerEnabled() {
                return true;
            }

            public String getQuickBannerPhoneKey() {
                return "quick";
            }

            public long getQuickBannerLimit() {
                return 3000;
            }
        });
        final List<MoPubErrorCode> failures = new ArrayList<>();
        QuickBannerView quick = new QuickBannerView(activity, new QuickBannerView.QuickBannerListener() {
            public void onQuickBannerReady() {
            }

            public void onQuickBannerFailed(AdNetwork network, MoPubErrorCode errorCode) {
                failures.add(errorCode);
            }

            public void quickAdViewReady(View child, ViewGroup.LayoutParams params) {
            }

            // Returning false keeps the quick banner from logging its own analytics events.
            public boolean isEventsEnabled() {
                return false;
            }
        });
        try {
            // Two rounds, each idling 5 s, longer than the 3000 limit, so each round must end in a
            // failure and a fresh load must start after the first one failed.
            for (int load = 0; load < 2; load++) {
                quick.initAndLoad();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            }
            assertFalse("still loading", quick.isLoading());
        } finally {
            quick.destroy();
            config.set(null, null);
        }
        // Two loads must give exactly two NO_FILL reports, one per failure.
        assertEquals(Arrays.asList(MoPubErrorCode.NO_FILL, MoPubErrorCode.NO_FILL), failures);
    }

    /** Announces a loaded ad config and counts the banners' Optimizer_Config_Loading_Time events so far. */
    private int configLoadedLogs() {
        // sendBroadcastSync runs the receivers before returning, so their log events are already
        // there when they are counted; the count covers all such events so far.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
                new Intent("com.brivirel.ads.advertiser.base.OPTIMIZER_CONFIG_LOADED_ACTION"));
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Flurry")) {
            if (item.msg.startsWith("logEvent Optimizer_Config_Loading_Time ")) {
                count++;
            }
        }
        return count;
    }

    /** Loads a custom event into the banner as the MoPub SDK does with an ad server's answer. */
    private static void loadCustomEvent(OptimizedBannerView banner, Class<?> event, String key, String value)
            throws Exception {
        // CachedBannerView's method "a" takes the custom event's class name and the server extras,
        // and is reached through reflection.
        Method load = CachedBannerView.class.getDeclaredMethod("a", String.class, Map.class);
        load.setAccessible(true);
        Map<String, String> extras = new HashMap<>();
        // A null key leaves the extras empty, which is the missing-extra case.
        if (key != null) {
            extras.put(key, value);
        }
        load.invoke(banner, event.getName(), extras);
        idle();
    }

    /** The network of each Flurry event of that name, optionally only those with that error. */
    private static List<String> networks(String event, String error) {
        List<String> networks = new ArrayList<>();
        // The network value runs to the next comma or closing brace. A message holding
        // "network=a9, error_description=x" yields "a9".
        Pattern network = Pattern.compile("network=([^,}]*)");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Flurry")) {
            Matcher matcher = network.matcher(item.msg);
            // The space after the event name stops a longer event name with the same prefix from
            // matching. The error is matched as a substring after "error_description=".
            if (item.msg.startsWith("logEvent " + event + " ") && matcher.find()
                    && (error == null || item.msg.contains("error_description=" + error))) {
                networks.add(matcher.group(1));
            }
        }
        return networks;
    }

    /**
     * Runs only main-looper tasks that are due now; delayed tasks need idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
