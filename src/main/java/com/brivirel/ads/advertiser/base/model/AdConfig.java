/*
 * Plain data holder that Gson fills from the ad config JSON; only toString reads the fields, and
 * it lists all four values.
 */
package com.brivirel.ads.advertiser.base.model;

/**
 * The ad config served at AD_CONFIG_URL, read by Gson: the JSON keys are the field names. A config
 * made with the no-arg constructor leaves the quick banner off.
 */
public class AdConfig {

    private boolean quickBannerEnabled;
    private String quickBannerPhoneKey;
    private String quickBannerTabletKey;
    // milliseconds
    private long quickBannerLimit;

    /**
     * Gson can build instances through this constructor, and every field keeps its default (false,
     * null, 0) until the JSON supplies a value.
     */
    public AdConfig() {
    }

    @Override
    public String toString() {
        return "AdConfig{quickBannerEnabled=" + quickBannerEnabled
                + ", quickBannerPhoneKey=" + quickBannerPhoneKey
                + ", quickBannerTabletKey=" + quickBannerTabletKey
                + ", quickBannerLimit=" + quickBannerLimit + "}";
    }
}
