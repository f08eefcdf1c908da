/*
 * Checks how CampaignHandler.selectCampaign and selectMessage choose among CampainHolder objects
 * built in the test. history seeds an encrypted history file with a day count and a run count,
 * then runs one refresh. It waits until the manager allows a start and reports one more run, then
 * builds the handler on the main looper. campaign builds a cross-promo holder that is live for an
 * hour on either side of now, and select returns the chosen id or null. The last test answers the
 * manager's requests from a local HTTP server and counts data checks.
 */
package com.brivirel.appmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.brivirel.applock.Host;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CampaignSelectionTest {

    /**
     * Set by history, or directly in the language test, before any select call.
     */
    private MessagesManager manager;
    private CampaignHandler handler;

    /**
     * The app's manager after its first refresh, with a history file of that many days and runs
     * (this refresh adds one run).
     */
    private void history(final int days, final int runs) throws Exception {
        Host.prepare();
        manager = MessagesManager.getInstance();
        // The callback fills the values that save writes, with the given days and runs in the
        // second and third slots.
        new EncryptedHistoryStore(manager, results -> {
            results[0] = 1;
            results[1] = days;
            results[2] = runs;
        }).save();
        MessagesManager.refresh();
        // Waits for the refresh to count its run, so getAppRuns becomes runs + 1; selecting
        // earlier would see the old count.
        AppMessagesTest.await(() -> manager.isStartAllowed() && manager.getAppRuns(false) == runs + 1);
        handler = new CampaignHandler(Looper.getMainLooper(), manager);
    }

    private static CampainHolder campaign(int id, ShowFrequency visibility, int everyRuns, String... languages) {
        CampainHolder campaign = new CampainHolder();
        campaign.id = id;
        campaign.visibility = visibility;
        campaign.everyRuns = everyRuns;
        campaign.campaignType = MessageType.CROSS_PROMO;
        campaign.promotionKey = "photovault";
        // Times are in seconds, so the window runs from one hour ago to one hour ahead, and only
        // campaigns with altered dates fall outside it.
        campaign.dateStart = System.currentTimeMillis() / 1000 - 3600;
        campaign.dateEnd = System.currentTimeMillis() / 1000 + 3600;
        for (String language : languages) {
            CampainMessage message = new CampainMessage();
            message.languageCode = language;
            campaign.messages.add(message);
        }
        return campaign;
    }

    private Integer select(ArrayList<Integer> excluded, CampainHolder... campaigns) {
        // The varargs are copied into a new list for every call.
        CampainHolder chosen = handler.selectCampaign(new ArrayList<CampainHolder>(Arrays.asList(campaigns)), excluded);
        return chosen == null ? null : chosen.id;
    }

    @Test
    public void oneTimeComesFirstThenEveryNthRunThenOngoing() throws Exception {
        history(0, 3);
        CampainHolder[] all = {campaign(1, ShowFrequency.CV_ONGOING, 0), campaign(2, ShowFrequency.CV_EVERY, 2),
                campaign(3, ShowFrequency.CV_EVERY, 3), campaign(4, ShowFrequency.CV_ONETIME, 0)};
        // With nothing excluded, the one-time campaign wins even though it is listed last.
        assertEquals(Integer.valueOf(4), select(null, all));
        // run 4: every 2nd run, not every 3rd
        assertEquals(Integer.valueOf(2), select(new ArrayList<Integer>(Arrays.asList(4)), all));
        // With 4 and 2 excluded, campaign 3 is not due on run 4, since 4 is not a multiple of 3,
        // so the ongoing campaign 1 is chosen.
        assertEquals(Integer.valueOf(1), select(new ArrayList<Integer>(Arrays.asList(4, 2)), all));
        // a one-time campaign the server lists as seen is not shown again
        manager.setInstalledList(new JSONArray("[{\"id\":\"4\"}]"));
        // The installed list marks 4 as seen, so even with nothing excluded the every-2nd-run
        // campaign comes first.
        assertEquals(Integer.valueOf(2), select(null, all));
    }

    @Test
    public void waitsForItsDateWindowDaysAndRuns() throws Exception {
        // Two days and, after the refresh, four runs: a campaign needing 3 days or 5 runs must
        // wait, while one needing 2 days and 4 runs is due.
        history(2, 3);
        CampainHolder notYet = campaign(1, ShowFrequency.CV_ONGOING, 0);
        // A start one minute ahead and an end one minute ago both put these campaigns outside the
        // date window.
        notYet.dateStart = System.currentTimeMillis() / 1000 + 60;
        CampainHolder over = campaign(2, ShowFrequency.CV_ONGOING, 0);
        over.dateEnd = System.currentTimeMillis() / 1000 - 60;
        CampainHolder tooEarlyInDays = campaign(3, ShowFrequency.CV_ONGOING, 0);
        tooEarlyInDays.days = 3;
        CampainHolder tooEarlyInRuns = campaign(4, ShowFrequency.CV_ONGOING, 0);
        tooEarlyInRuns.runs = 5;
        for (CampainHolder waiting : new CampainHolder[] {notYet, over, tooEarlyInDays, tooEarlyInRuns}) {
            assertNull("campaign " + waiting.id, select(null, waiting));
        }
        CampainHolder due = campaign(5, ShowFrequency.CV_ONGOING, 0);
        due.days = 2;
        due.runs = 4;
        assertEquals(Integer.valueOf(5), select(null, due));
    }

    @Test
    public void rateCampaignShowsOnlyOnce() throws Exception {
        history(0, 0);
        CampainHolder rate = campaign(7, ShowFrequency.CV_ONGOING, 0);
        rate.campaignType = MessageType.RATE;
        // Until it has been shown, a rate campaign is chosen like any ongoing one.
        assertEquals(Integer.valueOf(7), select(null, rate));
        // what showing it records (CampaignHandler.showCampaign)
        manager.onCampaignShown(7);
        // After both calls the same campaign yields null, even with nothing excluded.
        manager.setRateShown();
        assertNull(select(null, rate));
    }

    @Test
    public void messageInTheDeviceLanguageElseEnglish() throws Exception {
        Host.prepare();
        handler = new CampaignHandler(Looper.getMainLooper(), MessagesManager.getInstance());
        Locale before = Locale.getDefault();
        // The default locale is switched to German and restored in finally, so other tests keep
        // their own.
        Locale.setDefault(Locale.GERMAN);
        try {
            assertEquals("de", handler.selectMessage(campaign(1, ShowFrequency.CV_ONGOING, 0, "en", "de", "fr")).languageCode);
            assertEquals("en", handler.selectMessage(campaign(2, ShowFrequency.CV_ONGOING, 0, "fr", "en")).languageCode);
            // A campaign offering neither the device language nor English has no message to pick,
            // giving null.
            assertNull(handler.selectMessage(campaign(3, ShowFrequency.CV_ONGOING, 0, "fr")));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void nextCheckRunsAfterOneMetAnEveryCampaignWithoutItsNumber() throws Exception {
        final AtomicInteger checks = new AtomicInteger();
        final RequestConfig config = MessagesManager.getInstance().getRequestConfig();
        // Binds the loopback port of the configured base URL, so the manager's requests reach this
        // server.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                URI.create(config.baseUrl).getPort()), 0);
        // each check's get_data answers a campaign shown "EVERY" run, with no number
        server.createContext("/", exchange -> {
            MessagesManager host = MessagesManager.getInstance();
            // Requests arrive encrypted with the config's secret key; only those containing
            // get_data are counted and get the campaign answer.
            boolean data = host.decrypt(exchange.getRequestBody().readAllBytes(), config.secretKey).contains("\"get_data\"");
            String answer = data ? "{\"error\":0,\"data\":[{\"id\":1,\"days\":0,\"runs\":0,\"date_start\":0,\"date_end\":0,"
                    + "\"promotion_app_sdk_key\":\"photovault\",\"visibility\":\"EVERY\"}]}"
                    : "{\"error\":0,\"installed_list\":[],\"promotion_list\":[]}";
            checks.addAndGet(data ? 1 : 0);
            // The answer is encrypted with the same key and then Base64-encoded before it is sent.
            byte[] body = Base64.getEncoder().encode(host.encrypt(answer, config.secretKey));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            history(0, 0);
            // Each poll asks for another refresh; the wait ends once a second get_data request has
            // arrived after the first answer's EVERY campaign with no number.
            AppMessagesTest.await(() -> {
                MessagesManager.refresh();
                return checks.get() >= 2;
            });
        } finally {
            server.stop(0);
        }
    }
}
