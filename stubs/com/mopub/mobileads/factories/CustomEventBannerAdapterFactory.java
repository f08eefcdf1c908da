// Stand-in for the MoPub SDK's banner adapter factory, which no registry serves.
package com.mopub.mobileads.factories;

import com.mopub.common.AdReport;
import com.mopub.mobileads.CustomEventBannerAdapter;
import com.mopub.mobileads.MoPubView;

import java.util.Map;

public class CustomEventBannerAdapterFactory {

    public static CustomEventBannerAdapter create(MoPubView moPubView, String className, Map<String, String> serverExtras,
                                                  long broadcastIdentifier, AdReport adReport) {
        return new CustomEventBannerAdapter(moPubView, className, serverExtras, broadcastIdentifier, adReport);
    }
}
