/*
 * Ad formats, each with the string that AdTracker sends as the adType callback parameter.
 */
package com.brivirel.ads.advertiser;

public enum AdType
{
    BANNER("banner"),
    INTERSTITIAL("intersitial"),
    NATIVE("native");

    String value;

    AdType(String value)
    {
        this.value = value;
    }
    public String getValue()
    {
        return value;
    }
}
