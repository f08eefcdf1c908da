/*
 * Runs the campaign side of a message SDK on a Looper thread: message code 1 starts a background
 * check that fetches campaign and service data, reports downloads of promoted apps already
 * installed, then picks and shows one campaign, while codes 2, 3 and 4 queue impression, click and
 * download reports that retry until the server accepts them. The check thread, the single-thread
 * report executor and the short-lived fetch and image pools all read and write shared state
 * through the MessagesManager host. selectCampaign filters campaigns by dates, runs, days, install
 * state and frequency, selectMessage picks a language-matched instance, and showCampaign caches an
 * image before asking the host to display it. A displayed campaign posts code 2 back to this
 * handler, so impressions travel the same queue as the other reports.
 */
package com.brivirel.appmessages;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HistoryProvider through loadHistory; every network call here goes through
 * PromoNetwork.postRequest with a body from host.buildRequest, and a reply counts as success only
 * when its error field is 0.
 */
class CampaignHandler extends Handler implements HistoryProvider {

    /**
     * Shared by the Looper thread and every worker thread started here; supplies state and
     * configuration, stores fetched lists and does all logging.
     */
    private MessagesManager host;
    /**
     * One worker thread, so reports for codes 2, 3 and 4 run one at a time in arrival order, and a
     * report that is still retrying holds back every later one.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * True while a campaign check thread runs; it is read and set together under its own monitor,
     * so two start messages cannot both launch a check.
     */
    private final AtomicBoolean handling = new AtomicBoolean(false);

    public CampaignHandler(Looper looper, MessagesManager manager) {
        super(looper);
        host = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        host.log("Message: " + msg.what);
        SdkState sdkState = host.getSdkState();

        try {
            switch (msg.what) {
                case 1:
                    // A start request is ignored without logging unless the SDK reports a
                    // connection and the host allows a start.
                    if (sdkState.isConnected() && host.isStartAllowed()) {
                        boolean isFree = false;
                        synchronized (handling) {
                            isFree = handling.get() == false;
                            if (isFree) //Update flag only if it is reset
                                handling.set(true);
                        }

                        // Allow state handling only if it is in idle
                        if (isFree) {
                            host.log("MSG_APP_START PASSED!");
                            // The check runs on a new thread rather than the executor, so it never
                            // waits behind queued reports.
                            Thread checkThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        processCampaigns();
                                    } finally {
                                        // Cleared only after processCampaigns returns or throws, so
                                        // the next start message can begin a new check.
                                        synchronized (handling) {
                                            handling.set(false);
                                        }
                                    }
                                }
                            });

                            checkThread.start();
                        } else
                            host.log("MSG_APP_START DECLINE!");

                    }
                    break;

                case 2:
                    final Bundle bImpression = msg.getData();
                    // The bundle is read inside the task, so it must hold both parcelables under
                    // the keys showCampaign writes.
                    executor.execute(new Runnable() {

                        @Override
                        public void run() {
                            // Wait until the SDK state allows sending
                            while (true) {
                                if (!sdkState.isConnected()) {
                                    continue;
                                }

                                CampainHolder compain = bImpression.getParcelable("CampainHolder");
                                CampainMessage message = bImpression.getParcelable("CampainMessage");
                                // A failed send sleeps 180 ms and tries again; an interrupt during
                                // the sleep falls through to break, which drops the report.
                                if (addImpression(compain.id, message.id) == false) { // Try to send it later
                                    try {
                                        Thread.sleep(180);
                                        continue;
                                    } catch (InterruptedException e) {

                                    }
                                }
                                break;
                            }
                        }
                    });
                    break;

                case 3:
                    final Bundle bClick = msg.getData();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Wait until the SDK state allows sending
                            while (true) {
                                if (!sdkState.isConnected()) {
                                    continue;
                                }
                                CampainHolder campainHolder = bClick.getParcelable("CampainHolder");
                                CampainMessage message = bClick.getParcelable("CampainMessage");

                                // Same retry rule as impressions, with the campaign's promotion
                                // key sent as the promotion code.
                                if (addClick(campainHolder.id, message.id, campainHolder.promotionKey) == false) {
                                    try {
                                        Thread.sleep(180);
                                        continue;
                                    } catch (InterruptedException e) {

                                    }
                                }
                                break;
                            }
                        }
                    });

                    break;

                case 4:
                    final Bundle bDownload = msg.getData();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Wait until the SDK state allows sending
                            while (true) {
                                if (!sdkState.isConnected()) {
                                    continue;
                                }

                                // These keys, including the spelling compaignID, must match the
                                // ones processCampaigns puts in the code 4 bundle.
                                int campaignID = bDownload.getInt("compaignID");
                                int instanceID = bDownload.getInt("instanceID");
                                String promotionCode = bDownload.getString("promotion_app_sdk_key");
                                String promoList = bDownload.getString("promoList");


                                if (addDownload(campaignID, instanceID, promotionCode, promoList) == false) {

                                    try {
                                        // Downloads retry every 180000 ms, three minutes, instead
                                        // of the 180 ms used for impressions and clicks.
                                        Thread.sleep(180000);
                                        continue;
                                    } catch (InterruptedException e) {

                                    }
                                }
                                break;
                            }
                        }
                    });

                    break;

                default:
                    super.handleMessage(msg);
            }
        } catch (Exception e) {
            host.log(e.toString());
        }
    }

    /**
     * Epoch milliseconds name an instant independent of any zone, so the value returned equals the
     * System.currentTimeMillis reading; selectCampaign compares it with campaign dates given in
     * seconds.
     */
    public Long getGmtTimeMillis() {
        Long millis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        millis = calendar.getTimeInMillis();
        return millis;
    }

    /**
     * Linear scan of the host's installed list; an entry whose id is missing or not numeric is
     * logged and skipped, so only well-formed entries can match.
     */
    public boolean isInstalled(int id) {
        JSONArray installedList = host.getInstalledList();
        for (int i = 0; i < installedList.length(); i++) {
            try {
                JSONObject currentObject = installedList.getJSONObject(i);

                int curId = Integer.parseInt(currentObject.getString("id"));
                if (curId == id) {
                    return true;
                }

            } catch (JSONException | NumberFormatException e) {
                host.log(e.toString());
            }

        }

        return false;
    }

    /**
     * Returns one random eligible campaign, or null when none qualifies; excludeIds may be null.
     * Besides filtering it changes host state: update resets, exact-run marks, deferred events,
     * and the event list handed to updateEventList on every call.
     */
    public CampainHolder selectCampaign(ArrayList<CampainHolder> campaigns, ArrayList<Integer> excludeIds) {
        final ArrayList<CampainHolder> list_once = new ArrayList<CampainHolder>();
        final ArrayList<CampainHolder> list_every = new ArrayList<CampainHolder>();
        final ArrayList<CampainHolder> list_ongoing = new ArrayList<CampainHolder>();
        final ArrayList<CampainHolder> compains_event = new ArrayList<CampainHolder>();

        for (CampainHolder compain : campaigns) {
            // Skip campaigns that were already tried
            if (excludeIds != null && excludeIds.contains(compain.id)) {
                continue;
            }

            // Cross-promo campaigns with a package filter need that package installed on the
            // device.
            if (compain.campaignType == MessageType.CROSS_PROMO && compain.isPackageFiltered()) {
                if (!host.getSdkState().isAppInstalled(compain.packageName)) {
                    continue;
                }
            }

            // Dates are in seconds, scaled by 1000 to compare with milliseconds; a campaign is
            // live only strictly between start and end, so start 100 and end 200 admit a current
            // time from 100001 to 199999 ms.
            if ((compain.dateStart * 1000) >= getGmtTimeMillis()) {
                continue;
            }
            if ((compain.dateEnd * 1000) <= getGmtTimeMillis()) {
                continue;
            }

            boolean isUpdateCompain = false;

            // With eachUpdate set, runs and days below are read with the update flag true, and the
            // host may reset the campaign's update tracking first.
            if (compain.eachUpdate == 1) {

                isUpdateCompain = true;

                if (host.isUpdateResetNeeded(compain.id)) {
                    host.resetUpdateCampaign(compain.id);
                }

            }

            // A rate campaign is offered only until the host records that one was shown.
            if (compain.campaignType == MessageType.RATE) {
                if (host.isRateShown()) {
                    continue;
                }
            }

            if (compain.runs == 0) {
                // at least one run
                compain.runs = 1;
            }

            // Event campaigns are collected into compains_event for the host rather than returned:
            // even when one falls through below, the visibility switch has no case for it.
            if (compain.visibility == ShowFrequency.CV_EVENT) {
                host.log("event campaint runs:" + compain.eventNum);
                if (isInstalled(compain.id)) {
                    continue;
                }
                // While the host reports no update with events, an event campaign is collected
                // when the event count is at most eventNum, e.g. count 2 with eventNum 3 qualifies
                // and count 4 does not.
                if (!host.isAppUpdatedWithEvents()) {
                    if (host.getEventCount() <= compain.eventNum) {
                        host.log("compains_event.add(compain);");
                        compains_event.add(compain);
                    }
                    continue;
                } else {
                    // In the event model a special code for
                    // updates
                    host.log("isAppUpdatedWithEvents=true");
                    if (host.isEventShowedInCurrentAppRevision()) { // If we have shown it in
                        // this app revision skip it
                        host.log("isEventShowedInCurrentAppRevision=true");
                        continue;
                    } else {
                        // Show again only after enough runs and days
                        // since it was last shown
                        if (((host.getAppRuns(false) - host.getEventShownRuns()) >= 3)
                                && ((host.getAppDays(false) - host
                                .getEventShownDays()) >= 3)) {
                            compains_event.add(compain);
                        } else {
                            host.deferEvent();
                        }
                    }
                }
            }
            // if campaign has exact runs
            if (compain.matchRunsExactly == 1) {
                // check if runs or days already passed the target
                if (host.getAppRuns(isUpdateCompain) > compain.runs
                        || host.getAppDays(isUpdateCompain) > compain.days) {
                    // Once runs or days have gone past the target, the campaign stays eligible
                    // only if the host lets it consume its exact run; while both are still at or
                    // below target, the host marks the run instead.
                    if (!(host.consumeExactRun(compain.id))) {
                        continue;
                    }
                } else {
                    host.markExactRun(compain.id);
                }
            }

            // Delayed campaigns
            if ((compain.days > host.getAppDays(isUpdateCompain))
                    || (compain.runs > host.getAppRuns(isUpdateCompain))) {
                // Skips until both thresholds are met, e.g. runs 5 and days 2 need at least 5 app
                // runs and 2 app days.
                continue;
            }

            switch (compain.visibility) {

                case CV_ONETIME:
                    // One-time campaigns already in the installed list are dropped.
                    if (!isInstalled(compain.id))
                        list_once.add(compain);
                    break;
                case CV_ONGOING:
                    // set array for the case, if we don't have one-time
                    // compains or every N compains
                    list_ongoing.add(compain);
                    break;
                case CV_EVERY:
                    // Example: with everyRuns 3, run counts 3, 6 and 9 qualify and 7 does not.
                    if ((host.getAppRuns(isUpdateCompain) % compain.everyRuns) == 0) {
                        list_every.add(compain);
                    }
                    break;
            }
        }

        host.log("updateEventList");

        host.updateEventList(compains_event);

        // Preference is strict: any one-time candidate beats every-N ones, which beat ongoing
        // ones, and within the chosen list the pick is uniform.
        final Random rand = new Random(System.currentTimeMillis());

        if (list_once.size() > 0) {
            // this is processed first
            return list_once.get(rand.nextInt(list_once.size()));
        } else if (list_every.size() > 0) {
            return list_every.get(rand.nextInt(list_every.size()));
        } else if (list_ongoing.size() > 0) {
            return list_ongoing.get(rand.nextInt(list_ongoing.size()));
        }
        return null;
    }

    /**
     * Prefers instances in the SDK language, then English ones, and ignores all others; when the
     * SDK language is en, English instances land in the first list. Returns null if neither list
     * has an entry, which showCampaign treats as not shown.
     */
    public CampainMessage selectMessage(CampainHolder campain) {
        final ArrayList<CampainMessage> bestMessages = new ArrayList<CampainMessage>();
        final ArrayList<CampainMessage> defaultMessages = new ArrayList<CampainMessage>();

        String defaultLocale = host.getSdkState().getLanguage();
        for (CampainMessage message : campain.messages) {
            if (message.languageCode.equals(defaultLocale))
                bestMessages.add(message);
            else if ("en".equals(message.languageCode))
                defaultMessages.add(message);
        }

        Random rand = new Random(System.currentTimeMillis());
        CampainMessage message = null;
        if (bestMessages.size() > 0)
            message = bestMessages.get(rand.nextInt(bestMessages.size()));
        else if (defaultMessages.size() > 0)
            message = defaultMessages.get(rand.nextInt(defaultMessages.size()));

        return message;
    }

    /**
     * Runs on the check thread. Both fetches must finish within 21 seconds with no error flag set;
     * a timeout, either error or an interrupt ends the check without calling onDataFetched or
     * showing anything.
     */
    private void processCampaigns() {

        // Shared by both fetch tasks; either one sets it on failure.
        final AtomicBoolean fetchFailed = new AtomicBoolean(false);

        ExecutorService poolFetchData = Executors.newFixedThreadPool(2);

        poolFetchData.submit(new Runnable() {
            @Override
            public void run() {
                fetchData(fetchFailed);
            }
        });

        poolFetchData.submit(new Runnable() {
            @Override
            public void run() {
                fetchServiceInfo(fetchFailed);
            }
        });

        boolean allDone = true;
        try {
            host.log("pool start");
            poolFetchData.shutdown();
            // shutdown lets the two submitted tasks finish, and awaitTermination waits for both
            // for up to 21 seconds.
            if (poolFetchData.awaitTermination(21, TimeUnit.SECONDS)) {
                if (fetchFailed.get() == true) {
                    allDone = false;
                }
            } else {
                allDone = false;
            }
            host.log("pool end");
        } catch (InterruptedException e2) {
            allDone = false;
        }

        host.log("allDone: " + allDone);
        // Fetched all data

        if (allDone) {

            // Both host callbacks run only after both fetches succeeded and before any campaign is
            // read.
            host.onDataFetched();
            host.updateState();

            JSONArray campaignArray = host.getCampaigns();
            // An empty campaign list also skips the download reporting below.
            if (campaignArray.length() == 0)
                return;

            ArrayList<String> keys = host.getInstalledKeys();
            // The loop repeats only after reporting a download; the break at its end means
            // campaign selection runs once per check.
            while (true) {
                // Find a promoted app that is already installed
                JSONArray array = host.getPromotionList();

                // If nothing matches, key keeps the last value read, but it is only used when
                // matchIndex is not -1.
                String key = "";
                int matchIndex = -1;
                for (int i = 0; i < array.length(); i++) {
                    try {
                        key = array.getJSONObject(i).getString("promotion_app_sdk_key");
                        // The first promotion whose key is among the installed keys wins.
                        if (keys.contains(key)) {
                            matchIndex = i;
                            break;
                        }
                    } catch (JSONException ex) {

                    }
                }

                // Report the download of an installed promoted app
                if (matchIndex != -1) {

                    // Prepare properly list of promotions
                    JSONArray promoNew = new JSONArray();
                    // The code 4 message carries the matched promotion's ids and key plus the
                    // remaining promotions; every entry with the matched key is left out of
                    // promoNew, so storing promoNew before looping again stops that key from
                    // matching twice. Example: entries A, B, A with A installed send one report
                    // and keep only B.
                    Message msg = new Message();
                    msg.what = 4;
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            if (key.equals(array.getJSONObject(i).getString("promotion_app_sdk_key"))) {
                                msg.getData().putInt("compaignID", array.getJSONObject(i).getInt("compaignID"));
                                msg.getData().putInt("instanceID", array.getJSONObject(i).getInt("instanceID"));
                                msg.getData().putString("promotion_app_sdk_key", array.getJSONObject(i).getString("promotion_app_sdk_key"));
                            } else {
                                promoNew.put(array.getJSONObject(i));
                            }
                        } catch (JSONException ex) {
                        }
                    }
                    msg.getData().putString("promoList", promoNew.toString());
                    // Sent to this handler, so the report runs on the executor once the Looper
                    // dispatches it.
                    sendMessage(msg);
                    host.setPromotionList(promoNew);

                    continue;
                }

                host.log("Cheack orientation");

                RequestConfig config = host.getRequestConfig();

                int orientation = host.getSdkState().getOrientation();

                // Orientation 2 requires isLandscapeAllowed and 1 requires isPortraitAllowed. Any
                // other value skips this check.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Returning here skips campaign selection for this check.
                    if (!config.isLandscapeAllowed())
                        return;
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (!config.isPortraitAllowed())
                        return;
                }

                host.log("Cheack orientation ok");

                ArrayList<CampainHolder> campains = new ArrayList<CampainHolder>();

                // Each campaign object is parsed in its own try, so a missing required field or
                // bad number drops only that campaign and is logged.
                for (int i = 0; i < campaignArray.length(); i++) {

                    JSONObject previewObject;
                    try {
                        previewObject = campaignArray.getJSONObject(i);
                        CampainHolder preview = new CampainHolder();
                        preview.id = previewObject.getInt("id");
                        preview.days = previewObject.getInt("days");
                        preview.runs = previewObject.getInt("runs");
                        preview.dateStart = previewObject.getLong("date_start");
                        preview.dateEnd = previewObject.getLong("date_end");
                        preview.promotionKey = previewObject.getString("promotion_app_sdk_key");
                        String freq = previewObject.getString("visibility");
                        // Text starting with the CV_EVERY label carries the interval after it, so
                        // the label followed by 4 gives everyRuns 4; a non-numeric tail throws
                        // NumberFormatException and drops the campaign.
                        if ((freq != null)
                                && (freq.startsWith(ShowFrequency.CV_EVERY
                                .toString()))) { // set frequency "every N
                            // runs"
                            // parse frequency
                            preview.everyRuns = Integer.parseInt(freq
                                    .substring(ShowFrequency.CV_EVERY
                                            .toString().length()));
                            // set frequency
                            preview.visibility = ShowFrequency.CV_EVERY;
                        } else {
                            preview.visibility = ShowFrequency.fromLabel(freq);
                            // check event from backend
                            if (preview.visibility == ShowFrequency.CV_EVENT) {
                                // Set event to show queue integer number
                                preview.eventNum = previewObject.getInt("event_num");
                            }
                        }
                        preview.campaignType = MessageType.fromLabel(previewObject
                                .getString("campaign_type"));
                        if (preview.campaignType == MessageType.CROSS_PROMO) {
                            preview.packageName = previewObject.optString("packageName");
                        }
                        // mode, sort and defaultStarsCount are optional: missing values pass empty
                        // text to fromLabel and default to 5 stars.
                        preview.mode = DisplayMode.fromLabel(previewObject.optString("mode"));
                        preview.sort = SortOrder.fromLabel(previewObject.optString("sort"));
                        preview.defaultStarsCount = previewObject.optInt("defaultStarsCount", 5);
                        preview.orientationPortrait = previewObject
                                .getInt("orientation_portrait");
                        preview.orientationLandscape = previewObject
                                .getInt("orientation_landscape");
                        preview.matchRunsExactly = previewObject.getInt("match_runs_exactly");
                        preview.eachUpdate = previewObject.getInt("each_update");

                        JSONArray instancesArray = previewObject
                                .getJSONArray("instances");

                        // A JSON error in any instance drops the whole campaign, since the
                        // enclosing try wraps this loop.
                        for (int j = 0; j < instancesArray.length(); j++) {

                            JSONObject instancesObject = instancesArray
                                    .getJSONObject(j);

                            CampainMessage message = new CampainMessage();

                            message.id = instancesObject.getInt("id");
                            message.title = instancesObject.getString("title");
                            message.text = instancesObject.getString("text");
                            message.closeButtonLabel = instancesObject.getString("close_button_label");
                            message.actionButtonLabel = instancesObject.getString("action_button_label");
                            message.languageCode = instancesObject.getString("language_code");
                            message.rightButtonUrl = instancesObject.getString("campaign_right_button_url");

                            // An instance with a PORTRAIT or LANDSCAPE object is an image
                            // instance; when images are unsupported the continue skips adding it,
                            // and otherwise each present object must have orientation, mime_type
                            // and image_url.
                            if ((instancesObject.optJSONObject("PORTRAIT") != null)
                                    || (instancesObject.optJSONObject("LANDSCAPE") != null)) {
                                if (MessagesManager.imagesSupported) {
                                    if (instancesObject.optJSONObject("PORTRAIT") != null) {
                                        CampainImageHolder imageHolder = new CampainImageHolder();
                                        imageHolder.orientation = instancesObject
                                                .getJSONObject("PORTRAIT")
                                                .getString("orientation");
                                        imageHolder.mimeType = instancesObject
                                                .getJSONObject("PORTRAIT")
                                                .getString("mime_type");
                                        imageHolder.imageUrl = instancesObject
                                                .getJSONObject("PORTRAIT")
                                                .getString("image_url");

                                        message.portraitImage = imageHolder;
                                    }

                                    if (instancesObject
                                            .optJSONObject("LANDSCAPE") != null) {
                                        CampainImageHolder imageHolder = new CampainImageHolder();
                                        imageHolder.orientation = instancesObject
                                                .getJSONObject("LANDSCAPE")
                                                .getString("orientation");
                                        imageHolder.mimeType = instancesObject
                                                .getJSONObject("LANDSCAPE")
                                                .getString("mime_type");
                                        imageHolder.imageUrl = instancesObject
                                                .getJSONObject("LANDSCAPE")
                                                .getString("image_url");

                                        message.landscapeImage = imageHolder;
                                    }

                                    message.isImage = true;

                                } else {

                                    // if not support the image must not get
                                    // the
                                    // message
                                    continue;

                                }
                            }
                            preview.messages.add(message);
                        }
                        campains.add(preview);
                    } catch (JSONException | NumberFormatException e) {
                        host.log(e.toString());
                    }
                }

                host.log("AppRuns: " + host.getAppRuns(false) + ", Days: " + host.getAppDays(false));

                // A campaign that fails to show is excluded and selection repeats, so the loop
                // ends when one is shown or none is left; each pass repeats selectCampaign's
                // changes to host state.
                ArrayList<Integer> excludedIds = new ArrayList<Integer>();
                while (true) {
                    CampainHolder campain = selectCampaign(campains, excludedIds);

                    if (campain == null)
                        break;

                    if (showCampaign(campain))
                        break;
                    else
                        excludedIds.add(campain.id);
                }
                break;
            }
        }
    }

    /**
     * Returns false when another campaign should be tried: the promoted app is installed (unless
     * it promotes this app's own code), no instance suits the language, or the one allowed
     * orientation lacks an image. Otherwise it returns true whether or not the image loaded; a
     * failed load only suppresses the display.
     */
    private boolean showCampaign(final CampainHolder holder) {
        boolean result = false;
        ArrayList<String> keys = host.getInstalledKeys();
        RequestConfig config = host.getRequestConfig();
        if (holder.promotionKey.equals(config.appCode) || !keys.contains(holder.promotionKey)) {
            host.log("bestCompain getBestInstance");
            final CampainMessage msg = selectMessage(holder);
            if (msg == null) {
                // CAMPAIGN INSTANCE NOT AVAILABLE
                host.log("message == nul");
                return result;
            }

            // Example: landscape allowed, portrait not allowed and no landscape image rejects the
            // campaign.
            if (msg.isImage) { // Instance has image

                // The only allowed orientation has no image
                if ((config.isLandscapeAllowed() && (msg.landscapeImage == null) && !config.isPortraitAllowed())
                        || (config.isPortraitAllowed() && (msg.portraitImage == null) && !config.isLandscapeAllowed())) {
                    // CAMPAIGN CONFIG USER DOES NOT ALLOW IMAGES.
                    return result;
                }
            }

            final AtomicBoolean imageLoadingFail = new AtomicBoolean(false);
            host.log("message.isImage: " + msg.isImage);

            // The image is downloaded into ImageCache before display; at most one of the two
            // branches runs, choosing landscape when landscape is allowed and either the device is
            // landscape or no portrait image exists.
            if (msg.isImage) {
                result = false;
                ExecutorService pool = Executors.newFixedThreadPool(2);

                // Synchronize and check interrupt flag in async actions
                if (!imageLoadingFail.get()) {

                    // If data is invalid
                    if ((msg.landscapeImage == null) && (msg.portraitImage == null)) {
                        imageLoadingFail.set(true);
                    } else {

                        int deviceOrientation = host.getSdkState().getOrientation();
                        // Example: a portrait device with both images and both orientations
                        // allowed fails this test and takes the portrait branch.
                        if (((msg.landscapeImage != null) && config.isLandscapeAllowed())
                                && ((deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) || (msg.portraitImage == null))) {

                            // isPortrait is set before the message goes into the intent, recording
                            // which image was cached.
                            msg.isPortrait = false;
                            pool.execute(new Runnable() {

                                public void run() {

                                    Long start = System.currentTimeMillis();
                                    boolean result = ImageCache.getInstance().cacheImage(
                                            msg.landscapeImage.imageUrl);

                                    if (!result) {
                                        imageLoadingFail.set(true);
                                    }
                                    host.log("image time 1: "
                                            + (System.currentTimeMillis() - start));

                                }
                            });

                            result = true;

                        } else if (((msg.portraitImage != null) && config
                                .isPortraitAllowed())
                                && ((deviceOrientation == Configuration.ORIENTATION_PORTRAIT) || (msg.landscapeImage == null))) {

                            msg.isPortrait = true;
                            pool.execute(new Runnable() {

                                public void run() {

                                    Long start = System.currentTimeMillis();
                                    boolean result = ImageCache.getInstance().cacheImage(
                                            msg.portraitImage.imageUrl);
                                    if (!result) {
                                        imageLoadingFail.set(true);
                                    }
                                    host.log("image time 1: "
                                            + (System.currentTimeMillis() - start));

                                }
                            });

                            result = true;
                        }

                        // If neither branch ran, result stays false and the check below marks the
                        // load failed; the same happens when the download failed or took over 60
                        // seconds.
                        try {
                            pool.shutdown();
                            boolean completed = pool.awaitTermination(60,
                                    TimeUnit.SECONDS);
                            if (!completed || !result) {
                                imageLoadingFail.set(true);
                            }
                        } catch (InterruptedException e) {
                        }
                    }

                }
            }

            host.log("new Intent();");

            // Holder and message travel as extras under the same keys the code 2 handler later
            // reads from its bundle.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("CampainHolder", holder);
            intent.putExtra("CampainMessage", msg);

            if (!imageLoadingFail.get()) {
                host.log("show message");
                // The runnable passed to showMessage records the show, marks rate campaigns as
                // shown and queues an impression report through this handler.
                host.showMessage(intent, new Runnable() {

                    public void run() {

                        host.onCampaignShown(holder.id);

                        if (holder.campaignType == MessageType.RATE) {
                            host.setRateShown();
                        }

                        // send impressions
                        Message m = new Message();
                        m.what = 2;

                        Bundle b = m.getData();
                        b.putParcelable("CampainHolder", holder);
                        b.putParcelable("CampainMessage", msg);

                        sendMessage(m);
                    }
                });
            }
            // Set even when the image failed, so the selection loop stops after this campaign.
            result = true;

        }

        return result;
    }

    /**
     * Fills a caller-supplied array of at least three slots; results[0] becomes 1 only after both
     * counts are stored, and any failure, including an error reply or a non-integer value, leaves
     * the array unchanged apart from counts already written.
     */
    public void loadHistory(int[] results) {
        // results: [0] success flag, [1] days, [2] runs
        try {
            JSONObject requestParams = host.buildRequest("get_history");
            String rsponce = PromoNetwork.postRequest(host, requestParams.toString());
            JSONObject object = new JSONObject(rsponce);

            if (object.getInt("error") != 0) {
                throw new JSONException("error = " + object.getInt("error") + ", data: " + rsponce);
            }

            results[1] = (Integer) object.getJSONObject("data").get("days");
            results[2] = (Integer) object.getJSONObject("data").get("runs");

            results[0] = 1;

        } catch (Exception e) {
            host.log(e.toString());
        }
    }

    /**
     * Stores the installed and promotion lists in the host and always returns an empty object,
     * reporting failure only through hasError; the installed list is stored first, so a reply
     * missing promotion_list still updates it.
     */
    public JSONObject fetchServiceInfo(AtomicBoolean hasError) {
        try {
            JSONObject requestParams = host.buildRequest("get_service_info");
            String rsponce = PromoNetwork.postRequest(host, requestParams.toString());
            JSONObject object = new JSONObject(rsponce);

            if (object.getInt("error") != 0) {
                throw new JSONException("error = " + object.getInt("error") + ", data: " + rsponce);
            }

            host.setInstalledList(object.getJSONArray("installed_list"));
            host.setPromotionList(object.getJSONArray("promotion_list"));

        } catch (Exception e) {
            host.log(e.toString());
            hasError.set(true);
        }

        return new JSONObject();
    }

    /**
     * Stores the campaign array; a successful reply without a data array stores an empty list and
     * is not an error, while network, parse or error-code failures set hasError.
     */
    public JSONObject fetchData(AtomicBoolean hasError) {
        try {
            JSONObject requestParams = host.buildRequest("get_data");
            String rsponce = PromoNetwork.postRequest(host, requestParams.toString());
            JSONObject object = new JSONObject(rsponce);

            if (object.getInt("error") != 0) {
                throw new JSONException("error = " + object.getInt("error") + ", data: " + rsponce);
            }

            try {
                host.setCampaigns(object.getJSONArray("data"));
            } catch (JSONException e) {

                host.setCampaigns(new JSONArray());
            }

        } catch (Exception e) {
            host.log(e.toString());
            hasError.set(true);
        }
        return new JSONObject();
    }

    /**
     * Returns true only for a reply whose error is 0; any exception or other code returns false,
     * which makes the task in handleMessage retry.
     */
    public boolean addImpression(int compaignID, int instanceID) {
        JSONObject requestParams = host.buildRequest("add_impression");
        try {
            requestParams.put("compaignID", compaignID);
            requestParams.put("instanceID", instanceID);

            String rsponce = PromoNetwork.postRequest(host, requestParams.toString());
            JSONObject object = new JSONObject(rsponce);

            if (object.getInt("error") == 0) {
                return true;
            }
        } catch (Exception e) {
            host.log(e.toString());
        }
        return false;
    }

    public boolean addClick(int compaignID, int instanceID, String promotionCode) {
        JSONObject requestParams = host.buildRequest("add_click");

        try {
            requestParams.put("compaignID", compaignID);
            requestParams.put("instanceID", instanceID);
            requestParams.put("promotion_app_sdk_key", promotionCode);
            // storePromotion is always sent as 1 for clicks.
            requestParams.put("storePromotion", 1);

            String rsponce = PromoNetwork.postRequest(host, requestParams.toString());
            JSONObject object = new JSONObject(rsponce);

            return (object.getInt("error") == 0) ? true : false;

        } catch (Exception e) {
            host.log(e.toString());
        }
        return false;
    }

    /**
     * promo must be JSON array text; a parse failure, like any other exception here, returns false
     * without logging, so the download task retries.
     */
    public boolean addDownload(int compaignID, int instanceID, String promotionCode, String promo) {
        JSONObject requestParams = host.buildRequest("add_download");

        try {
            requestParams.put("compaignID", compaignID);
            requestParams.put("instanceID", instanceID);
            requestParams.put("promotion_app_sdk_key", promotionCode);
            requestParams.put("promoList", new JSONArray(promo));

            String rsponce = PromoNetwork.postRequest(host, requestParams.toString());
            JSONObject object = new JSONObject(rsponce);


            return (object.getInt("error") == 0) ? true : false;

        } catch (Exception e) {

        }
        return false;
    }

}
