/*
 * Sends ad events to Adjust, tagging each one with the network's display name and the ad type's
 * value as callback parameters.
 */
package com.brivirel.ads.advertiser;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class AdTracker {

    /**
     * adType must not be null because its value is read, while a null network name is reported as
     * the first AdNetwork constant's display name.
     */
    public static void trackEvent(AdType adType, String adNetwork, String event) {
        if (adNetwork == null) {
            adNetwork = AdNetwork.MOPUB.getDisplayName();
        }

        AdjustEvent adEvent = new AdjustEvent(event);
        adEvent.addCallbackParameter("adNetwork", adNetwork);
        adEvent.addCallbackParameter("adType", adType.getValue());

        Adjust.trackEvent(adEvent);
    }

    public static void trackNetworkEvent(AdType adType, AdNetwork adNetwork, String event) {
        if (adNetwork == null) {
            adNetwork = AdNetwork.MOPUB;
        }
        trackEvent(adType, adNetwork.getDisplayName(), event);
    }
}
