/*
 * Static wrappers that set up and drive the in-app messages library. showAppMessage configures it
 * for the application, init and stop take an activity, and refresh fetches again outside dev
 * builds.
 */
package com.brivirel.applock.tracking;

import android.app.Activity;
import android.app.Application;

import com.brivirel.applock.R;
import com.brivirel.appmessages.MessagesManager;
import com.brivirel.appmessages.RequestConfig;
import com.brivirel.applock.util.AppConstants;

public class AppMessagesHelper {
    public static void showAppMessage(Application application, String appCode, String secretCode) {
        RequestConfig config = null;
        // Every store value takes the same branch, which builds the config from the base URL
        // string resource, the given app and secret codes, and flag 1.
        switch (AppConstants.STORE) {
            case GOOGLE:
            default:
                config = new RequestConfig.Builder()
                        .setBaseUrl(application.getString(R.string.appmessages_base_url))
                        .setAppCode(appCode)
                        .setSecretKey(secretCode)
                        .setFlags(1)
                        .build();
                break;
        }
        MessagesManager.init(config, application);
    }

    public static void initAppMessages(Activity activity) {
        MessagesManager.init(activity);
    }

    /**
     * Dev builds skip the refresh call entirely.
     */
    public static void refreshAppMessages() {
        if (!AppConstants.IS_DEV_BUILD) {
            MessagesManager.refresh();
        }
    }

    public static void stopAppMessages(Activity activity) {
        MessagesManager.stop(activity);
    }
}
