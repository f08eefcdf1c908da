/*
 * Runs the app as the launcher would, against local servers for categorization, ad config and
 * campaigns, whose ports come from the app's own URL settings. After the launch activity is set
 * up, each round runs the services started so far and advances the main looper. The visible texts
 * are then printed, and the screen is saved as a PNG when real graphics are available. The servers
 * are stopped only after all of this, so the app can call them throughout.
 */
package com.brivirel.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import localserver.AdConfigServer;
import localserver.CampaignServer;
import localserver.CategorizationServer;

/**
 * The start command (see README): starts the local servers the app calls, creates the app from its
 * manifest as the launcher intent starts it, lets it run (the services it starts run as Android
 * would run them), prints what the screen shows and, where native graphics run, saves it as
 * target/screen.png. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = Host.prepare();
        CategorizationServer categorization = CategorizationServer.start(port(app, R.string.categorization_api_url));
        AdConfigServer adConfig = AdConfigServer.start(port(app, R.string.ad_config_url));
        CampaignServer campaigns = CampaignServer.start(port(app, R.string.appmessages_base_url));
        // The launch intent comes from the manifest's launcher entry, so the activity class is
        // never hard-coded.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup runs create, start, postCreate and resume, and makes the activity visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Twenty rounds of 300 ms looper time plus 100 ms real sleep give about 6 s of app time,
        // with real time for server threads to answer.
        for (int i = 0; i < 20; i++) {
            runStartedServices(app);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(100);
        }

        View screen = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println("=== " + activity.getClass().getSimpleName() + " shows:\n" + texts);
        if (ShadowView.useRealGraphics()) {
            // The bitmap takes the laid-out size of the decor view, so drawing covers the whole
            // window.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== saved target/screen.png");
        }
        categorization.stop();
        adConfig.stop();
        campaigns.stop();
    }

    private static int port(Application app, int urlSetting) {
        return Uri.parse(app.getString(urlSetting)).getPort();
    }

    @SuppressWarnings("unchecked")
    private static void runStartedServices(Application app) throws ClassNotFoundException {
        // Drains the queue until it is empty, including services started by services run in the
        // same pass; each is created and started once, with startId 1.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> service =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out, so the output lists only text that is actually shown.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
