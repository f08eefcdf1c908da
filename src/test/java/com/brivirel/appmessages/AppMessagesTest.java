/*
 * Runs the app-messages flow end to end against CampaignServer, a local server started on the port
 * of the app's configured base URL. The test builds the main activity, requests a refresh, and
 * waits for MessageActivity to be started and for an impression to be recorded. It then builds
 * that activity from the captured intent, presses the dialog's positive button, and waits for the
 * click report and the store link. The server is stopped in finally, so the port is freed even
 * when an assertion fails.
 */
package com.brivirel.appmessages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.brivirel.applock.Host;
import com.brivirel.applock.R;
import com.brivirel.applock.activity.MainLockActivity;
import com.brivirel.applock.tracking.AppMessagesHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

import localserver.CampaignServer;

@RunWith(RobolectricTestRunner.class)
public class AppMessagesTest {

    /**
     * Idles the main looper until the condition holds, for up to 30 s.
     */
    static <T> T await(Callable<T> condition) throws Exception {
        // Each pass idles the main looper so posted callbacks run, then sleeps 50 ms; the
        // condition is tried at least once before the deadline.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = condition.call();
            // Null and Boolean.FALSE both mean not yet; any other value, an empty list included,
            // ends the wait and is returned.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void refreshShowsTheFetchedCampaignAndReportsImpressionAndClick() throws Exception {
        Host.prepare();
        CampaignServer server = CampaignServer.start(Uri.parse(
                RuntimeEnvironment.getApplication().getString(R.string.appmessages_base_url)).getPort());
        try {
            final MainLockActivity activity = Robolectric.buildActivity(MainLockActivity.class).setup().get();
            // as the main list does when it is created
            AppMessagesHelper.refreshAppMessages();

            Intent shown = await(() -> {
                Intent next = shadowOf(activity).getNextStartedActivity();
                // Skips other activity starts recorded before the message one; an empty queue
                // gives null, and the wait goes on.
                while (next != null && !MessageActivity.class.getName().equals(next.getComponent().getClassName())) {
                    next = shadowOf(activity).getNextStartedActivity();
                }
                return next;
            });
            // Returns null while nothing is recorded, so await keeps polling instead of returning
            // an empty list.
            List<JSONObject> impressions = await(() -> server.recorded("add_impression").isEmpty() ? null : server.recorded("add_impression"));
            // the one-time promo of a fresh install, in English
            assertEquals(102, impressions.get(0).getInt("compaignID"));
            assertEquals(1021, impressions.get(0).getInt("instanceID"));

            Robolectric.buildActivity(MessageActivity.class, shown).setup();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Photo Vault hides your pictures behind the same PIN.",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            JSONObject click = await(() -> server.recorded("add_click").isEmpty() ? null : server.recorded("add_click").get(0));
            assertEquals(102, click.getInt("compaignID"));
            assertEquals("photovault", click.getString("promotion_app_sdk_key"));
            // The store link is read from the application shadow's started activities, not from
            // the activity's.
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=com.brivirel.photovault", view.getDataString());
        } finally {
            server.stop();
        }
    }
}
