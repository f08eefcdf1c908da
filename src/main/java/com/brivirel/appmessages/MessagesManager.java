/*
 * Runs the app messages SDK for one application. init(config, app) builds the single instance,
 * which starts a handler thread with a CampaignHandler, and refresh posts startRun to that thread
 * on every app run. startRun loads the encrypted history once, resets the per-version counters
 * after a version change, counts the run, saves and sends message 1 to start the campaign check.
 * The history keeps string keys for run and day counts, event-queue progress, per-campaign update
 * and exact-run markers and the rate flag, and the methods here parse them. Messages reach the
 * screen through showMessage, on the main thread, over the activity given to init(Activity).
 */
package com.brivirel.appmessages;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the app messages SDK, one instance per process. It owns the campaign handler
 * thread, the run/day history and the data last fetched from the campaign server, and shows the
 * chosen message over the resumed activity.
 */
public final class MessagesManager extends MessageHost {

    /**
     * getAppDays divides by this and truncates, so 36 hours count as 1 day.
     */
    private static final long DAY_MS = 24L * 3600L * 1000L;

    // Image instances are kept, since MessageActivity shows them
    static boolean imagesSupported = true;

    private static MessagesManager instance = null;

    /**
     * Bound to the AppMessages thread's looper, so startRun and the messages it sends run there
     * one at a time, in order.
     */
    private final CampaignHandler handler;
    private final SdkState sdkState;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String version;
    // Loaded on the handler thread by the first refresh; null while it could not be loaded
    private volatile EncryptedHistoryStore history = null;
    /**
     * Set by init(Activity) and cleared by stop. It is volatile because the runnable in
     * showMessage reads it after being posted.
     */
    private volatile Activity currentActivity = null;
    /**
     * These lists are replaced whole by their setters, never changed in place. volatile lets a
     * list set on one thread be seen on another.
     */
    private volatile JSONArray installedList = new JSONArray();
    private volatile JSONArray promotionList = new JSONArray();
    private volatile JSONArray campaigns = new JSONArray();
    private volatile ArrayList<CampainHolder> eventCampaigns = new ArrayList<CampainHolder>();
    /**
     * -1 until a campaign is shown in this process. setRateShown stores it, so it needs
     * onCampaignShown to have run first.
     */
    private int lastShownId = -1;

    private MessagesManager(RequestConfig config, Application application) {
        this.config = config;
        this.context = application;
        sdkState = new SdkState(application);
        version = String.valueOf(readVersionCode(application));
        // The thread is started before its looper is read; getLooper waits until the thread has
        // prepared one.
        HandlerThread thread = new HandlerThread("AppMessages");
        thread.start();
        handler = new CampaignHandler(thread.getLooper(), this);
        // ImageCache is set up here, so MessageActivity can load cached images only after init.
        ImageCache.init(application);
    }

    public static MessagesManager getInstance() {
        return instance;
    }

    /**
     * Configures the SDK. Only the first call for an application creates the instance.
     */
    public static void init(RequestConfig config, Application application) {
        // The check is by identity. Another call with the same application is ignored, its config
        // included, and only a different application object replaces the instance.
        if (instance == null || instance.context != application) {
            if (instance != null) {
                // the last application's checks end with it
                instance.handler.getLooper().quit();
            }
            instance = new MessagesManager(config, application);
        }
    }

    /**
     * The activity was resumed: messages are shown over it.
     */
    public static void init(Activity activity) {
        // Needs init(config, app) first, since the instance is read without a null check.
        instance.currentActivity = activity;
    }

    /**
     * The activity was paused: no message is shown until an activity resumes.
     */
    public static void stop(Activity activity) {
        // Only the current activity clears the field. If the next activity's resume arrives before
        // the old one's pause, the new activity stays in place.
        if (instance.currentActivity == activity) {
            instance.currentActivity = null;
        }
    }

    /**
     * Counts an app run and starts a campaign check. Does nothing before init(config, app).
     */
    public static void refresh() {
        // The instance is copied into a final local, so the runnable uses the manager seen here
        // even if init replaces it before the post runs.
        final MessagesManager manager = instance;
        if (manager != null) {
            // Posting keeps every run's history work on the handler thread, in order with the
            // check messages.
            manager.handler.post(new Runnable() {
                @Override
                public void run() {
                    manager.startRun();
                }
            });
        }
    }

    private static int readVersionCode(Application application) {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives version code 0, so the version string is "0".
            return 0;
        }
    }

    // Runs on the handler thread, so the check (message 1) comes after the history is loaded
    private void startRun() {
        // A failed load is only logged and is tried again on the next run. Until it succeeds,
        // isStartAllowed is false.
        if (history == null) {
            try {
                history = new EncryptedHistoryStore(this, handler);
            } catch (Exception e) {
                log("History not loaded: " + e);
            }
        }
        if (history != null) {
            // A new version code, or the very first run, resets the update counters. Going from 7
            // to 8 stores "8", the time now and updateRuns "0", which the increment below raises
            // to 1.
            if (!version.equals(history.getString("version", ""))) {
                history.putString("version", version);
                history.putString("updateTime", String.valueOf(System.currentTimeMillis()));
                history.putString("updateRuns", "0");
            }
            // getAppRuns parses the stored string, so appRuns "4" becomes "5".
            history.putString("appRuns", String.valueOf(getAppRuns(false) + 1));
            history.putString("updateRuns", String.valueOf(getAppRuns(true) + 1));
            // One save after all the puts writes the store once per run.
            history.save();
        }
        // Sent whether or not the history loaded; isStartAllowed reports which.
        handler.sendEmptyMessage(1);
    }

    SdkState getSdkState() {
        return sdkState;
    }

    boolean isStartAllowed() {
        return history != null;
    }

    /**
     * The request every action starts from: {"action", "device_id", "package_name"}.
     */
    JSONObject buildRequest(String action) {
        // A JSONException is only logged, so the request may then lack later keys. A null
        // ANDROID_ID makes put drop device_id rather than throw.
        JSONObject request = new JSONObject();
        try {
            request.put("action", action);
            request.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            request.put("package_name", context.getPackageName());
        } catch (JSONException e) {
            log(e.toString());
        }
        return request;
    }

    /**
     * AES/ECB/PKCS7Padding with the key's bytes, as the history store encrypts its file.
     */
    byte[] encrypt(String data, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS7Padding");
            // key.getBytes() uses the platform charset and must yield 16, 24 or 32 bytes; a
            // 16-character ASCII key gives AES-128.
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
            // ECB with PKCS7 pads to whole 16-byte blocks, so a 20-byte text encrypts to 32 bytes
            // and a 16-byte text to 32 as well.
            return c.doFinal(data.getBytes("utf8"));
        } catch (Exception e) {
            log(e.toString());
        }
        // Any failure is logged and gives an empty array instead of an exception.
        return new byte[0];
    }

    String decrypt(byte[] data, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS7Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
            return new String(c.doFinal(data), "utf8");
        } catch (Exception e) {
            log(e.toString());
        }
        // A failure, such as a key that does not match and so fails the padding check, is logged
        // and gives an empty string instead of an exception.
        return "";
    }

    JSONArray getInstalledList() {
        return installedList;
    }

    void setInstalledList(JSONArray list) {
        installedList = list;
    }

    JSONArray getPromotionList() {
        return promotionList;
    }

    void setPromotionList(JSONArray list) {
        promotionList = list;
    }

    JSONArray getCampaigns() {
        return campaigns;
    }

    void setCampaigns(JSONArray list) {
        campaigns = list;
    }

    /**
     * SDK keys of the apps on this device: this app's own code, and the keys of campaigns whose
     * package is installed.
     */
    ArrayList<String> getInstalledKeys() {
        // This app's code always comes first, followed by one key per campaign whose named package
        // is installed. A campaign with no promotion_app_sdk_key adds whatever optString returns
        // for a missing key.
        ArrayList<String> keys = new ArrayList<String>();
        keys.add(config.appCode);
        // The volatile field is read once into a local, so the loop walks one array even if
        // setCampaigns replaces it meanwhile.
        JSONArray list = campaigns;
        for (int i = 0; i < list.length(); i++) {
            JSONObject campaign = list.optJSONObject(i);
            if (campaign != null && campaign.optString("packageName").length() > 0
                    && sdkState.isAppInstalled(campaign.optString("packageName"))) {
                keys.add(campaign.optString("promotion_app_sdk_key"));
            }
        }
        return keys;
    }

    void onDataFetched() {
        log("Fetched " + campaigns.length() + " campaigns, " + promotionList.length() + " promotions");
    }

    /**
     * Like the history getters below, this needs the history loaded, which isStartAllowed reports.
     */
    void updateState() {
        history.save();
    }

    /**
     * Runs and days since the first run, or since the current app version was first run.
     */
    int getAppRuns(boolean sinceUpdate) {
        // A missing key counts as 0; with appRuns "12" and updateRuns "3" it returns 12 or 3.
        return Integer.parseInt(history.getString(sinceUpdate ? "updateRuns" : "appRuns", "0"));
    }

    int getAppDays(boolean sinceUpdate) {
        long now = System.currentTimeMillis();
        // A missing start time defaults to now, giving 0 days. The count is in whole days, so a
        // start 50 hours ago gives 2.
        long since = Long.parseLong(history.getString(sinceUpdate ? "updateTime" : "firstTime", String.valueOf(now)));
        return (int) ((now - since) / DAY_MS);
    }

    boolean isUpdateResetNeeded(int id) {
        // The marker holds the version in which the campaign was last reset. A new version makes
        // this true until resetUpdateCampaign stores that version.
        return !version.equals(history.getString("update_" + id, ""));
    }

    /**
     * Lets a campaign shown on each update show again in this app version.
     */
    void resetUpdateCampaign(int id) {
        history.putString("update_" + id, version);
        history.putString("exact_" + id, "0");
        // rateShown is cleared only when it names this campaign, so another campaign's rating
        // stays recorded.
        if (String.valueOf(id).equals(history.getString("rateShown", ""))) {
            history.putString("rateShown", "");
        }
        history.save();
    }

    boolean isRateShown() {
        return history.getString("rateShown", "").length() > 0;
    }

    void setRateShown() {
        // Stores the id from the last onCampaignShown, so the rate campaign must be marked shown
        // first.
        history.putString("rateShown", String.valueOf(lastShownId));
        history.save();
    }

    /**
     * True when the app was updated after its first run (fewer runs since the update than in all).
     */
    boolean isAppUpdatedWithEvents() {
        // 10 runs in all and 2 since the update give true. On the first version both counts are
        // equal, so it is false.
        return getAppRuns(true) < getAppRuns(false);
    }

    // Number of event campaigns shown so far, the position in the event queue
    int getEventCount() {
        // onCampaignShown raises this by one for each event campaign shown.
        return Integer.parseInt(history.getString("eventCount", "0"));
    }

    boolean isEventShowedInCurrentAppRevision() {
        // True once an event campaign has been shown under the current version code.
        return version.equals(history.getString("eventVersion", ""));
    }

    /**
     * Run total copied from getAppRuns(false) when the last event campaign was shown;
     * getEventShownDays holds the matching day total.
     */
    int getEventShownRuns() {
        return Integer.parseInt(history.getString("eventRuns", "0"));
    }

    int getEventShownDays() {
        return Integer.parseInt(history.getString("eventDays", "0"));
    }

    void deferEvent() {
        log("Event deferred until 3 runs and 3 days after the last one");
    }

    /**
     * A campaign with exact runs that passed its target still shows once if it was waiting.
     */
    boolean consumeExactRun(int id) {
        // The flag is read and cleared in one step, so a waiting campaign passes once: "1" becomes
        // "0" and the next call returns false.
        boolean waiting = "1".equals(history.getString("exact_" + id, ""));
        if (waiting) {
            history.putString("exact_" + id, "0");
            history.save();
        }
        return waiting;
    }

    /**
     * Sets the flag that consumeExactRun later reads and clears.
     */
    void markExactRun(int id) {
        history.putString("exact_" + id, "1");
        history.save();
    }

    void updateEventList(ArrayList<CampainHolder> list) {
        // The list that onCampaignShown searches to tell an event campaign from the others.
        eventCampaigns = list;
    }

    void onCampaignShown(int id) {
        lastShownId = id;
        // Showing a campaign clears any exact-run flag that was waiting for it.
        history.putString("exact_" + id, "0");
        // Only a campaign in the event list advances the event queue and records this version, run
        // total and day total. Any other campaign changes only its exact flag and lastShownId.
        for (CampainHolder campaign : eventCampaigns) {
            if (campaign.id == id) {
                history.putString("eventCount", String.valueOf(getEventCount() + 1));
                history.putString("eventVersion", version);
                history.putString("eventRuns", String.valueOf(getAppRuns(false)));
                history.putString("eventDays", String.valueOf(getAppDays(false)));
            }
        }
        history.save();
    }

    /**
     * Starts MessageActivity with the intent over the resumed activity, on the main thread, then
     * runs onShown. Nothing is shown while no activity is resumed.
     */
    void showMessage(final Intent intent, final Runnable onShown) {
        // The class is set before posting, so the caller's extras travel on an explicit intent to
        // MessageActivity.
        intent.setClass(context, MessageActivity.class);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The field is read once, so the null check and the start use the same activity.
                // onShown runs only when the start is actually made.
                Activity activity = currentActivity;
                if (activity != null) {
                    activity.startActivity(intent);
                    onShown.run();
                } else {
                    log("No resumed activity, message not shown");
                }
            }
        });
    }

    /**
     * Reports a click on the message's action (message 3).
     */
    void reportClick(CampainHolder holder, CampainMessage message) {
        // obtainMessage takes a pooled Message aimed at the campaign handler. The parcelables go
        // under the same keys that MessageActivity reads from its intent.
        Message m = handler.obtainMessage(3);
        m.getData().putParcelable("CampainHolder", holder);
        m.getData().putParcelable("CampainMessage", message);
        handler.sendMessage(m);
    }
}
