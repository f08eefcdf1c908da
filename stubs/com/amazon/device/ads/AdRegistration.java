// Stand-in for the Amazon Mobile Ads SDK's registration, which no registry serves: it keeps the app key.
package com.amazon.device.ads;

public class AdRegistration {

    private static String appKey;

    public static void setAppKey(String key) {
        // Only stores the key; Amazon's SDK uses it to register the app for ad requests.
        appKey = key;
    }
}
