/*
 * Tests the service that loads the ad config against a local config server, a missing path and a
 * non-JSON page. Each test builds LoadConfigService directly and polls with waitFor, because the
 * request runs on worker threads while broadcasts and stopSelf land on the main looper. Results
 * are read from the "advertiser_ad_config" default preference and from the log text under the tags
 * used by the service.
 */
package com.brivirel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.brivirel.ads.advertiser.base.ConfigLoadedReceiver;
import com.brivirel.ads.advertiser.base.network.LoadConfigService;
import com.brivirel.applock.Host;
import com.brivirel.applock.R;
import com.brivirel.applock.ads.BannerAdController;
import com.mopub.mobileads.OptimizedBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import localserver.AdConfigServer;

/**
 * Ad config: the service the Application starts fetches the config from the ad service, saves
 * it and announces it to the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    private Application app;
    private AdConfigServer server;

    @Before
    public void setUp() {
        app = Host.prepare();
        // The server listens on the port of the app's configured config URL, so the app's own
        // requests reach it.
        server = AdConfigServer.start(Uri.parse(app.getString(R.string.ad_config_url)).getPort());
    }

    @After
    public void tearDown() {
        // Stopping frees the port for the next test's server.
        server.stop();
    }

    @Test
    public void configIsLoadedSavedAndAnnounced() {
        OptimizedBannerView banner = new OptimizedBannerView(app);
        // Loading the banner starts several services, and the loop skips the other ones until it
        // reaches the config loader's intent.
        new BannerAdController(banner).load();
        Intent started = shadowOf(app).getNextStartedService();
        while (!LoadConfigService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }

        final LoadConfigService service = start(started);
        // Loading is finished once the service stops itself; the extra idle then delivers the
        // config-loaded broadcast to the banner.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(savedConfig().contains("\"quickBannerPhoneKey\":\"applock-quick-banner-phone\""));
        assertTrue(flurryLogs().contains("logEvent Optimizer_Config_Loading_Time {loadingDuration="));
        // After the config is announced, the banner is expected to be hidden.
        assertEquals(View.GONE, banner.getVisibility());
        banner.destroy();
    }

    @Test
    public void nonSuccessAnswerIsNeitherSavedNorAnnounced() throws Exception {
        final boolean[] announced = new boolean[1];
        ConfigLoadedReceiver receiver = new ConfigLoadedReceiver();
        receiver.register(app, () -> announced[0] = true);
        // Same host and port as the real config URL, but with a path the server does not serve.
        String missing = Uri.parse(app.getString(R.string.ad_config_url)).buildUpon().path("missing.json").toString();

        LoadConfigService service = start(loadIntent(missing));
        waitFor(() -> advertiserLogs().contains("Unexpected Code"));
        // The pause leaves the worker threads time for a late save or broadcast, so the checks
        // below would catch one.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("advertiser_ad_config", null));
        assertFalse(announced[0]);
        // On failure the service stays running instead of stopping itself.
        assertFalse(shadowOf(service).isStoppedBySelf());
        receiver.unregister(app);
    }

    @Test
    public void malformedConfigIsNeitherSavedNorACrash() throws Exception {
        // Port 0 picks a free loopback port; the handler answers every path with an HTML page and
        // status 200, so only parsing can fail.
        HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        portal.createContext("/", exchange -> {
            byte[] body = "<html>Sign in to the network</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        portal.start();
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Worker-thread exceptions would otherwise escape the test, so they are collected here and
        // the old handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            start(loadIntent("http://127.0.0.1:" + portal.getAddress().getPort() + "/ad-config.json"));
            // Either a crash or the parser's logged complaint about the expected JSON object ends
            // the wait.
            waitFor(() -> !crashes.isEmpty() || advertiserLogs().contains("BEGIN_OBJECT"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            portal.stop(0);
        }

        assertTrue(crashes.toString(), crashes.isEmpty());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("advertiser_ad_config", null));
    }

    private Intent loadIntent(String url) {
        return new Intent(app, LoadConfigService.class)
                .setAction("com.brivirel.ads.advertiser.base.LOAD_AD_CONFIG")
                .putExtra("AD_CONFIG_URL", url);
    }

    private static LoadConfigService start(Intent intent) {
        // Runs onCreate, then onStartCommand with flags 0 and startId 1.
        return Robolectric.buildService(LoadConfigService.class, intent).create().startCommand(0, 1).get();
    }

    private String savedConfig() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("advertiser_ad_config", "");
    }

    private static String advertiserLogs() {
        return logs("Advertiser");
    }

    private static String flurryLogs() {
        return logs("Flurry");
    }

    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        // Joins every message logged under the tag, one per line, so that contains() can search
        // across them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** Runs the main looper until the condition holds; the config loads on OkHttp's threads. */
    private static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 seconds and polls every 20 ms, running due main-looper work each
        // round.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
