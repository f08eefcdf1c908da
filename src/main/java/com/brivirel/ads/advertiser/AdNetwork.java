/*
 * Lists the ad networks this code knows, each with a display name used in tracking and the class
 * names of its banner and interstitial adapters, where an empty string means no adapter is set.
 * The two lookup methods map an adapter class name back to its constant and fall back to the first
 * constant when nothing matches.
 */
package com.brivirel.ads.advertiser;

public enum AdNetwork
{
    MOPUB("Mopub", "", ""),
    INMOBI("inmobi", "InMobiBanner", "InMobiInterstitial"),
    MILLENIAL("millenial","MillennialBanner", "MillennialInterstitial"),
    ADMOB("admob", "GooglePlayServicesBanner", "GooglePlayServicesInterstitial"),
    CHARTBOOST("chartboost", "", ""),
    VUNGLE("vungle", "", ""),
    REVMOB("revmob", "", ""),
    TALRAVIK("Talravik", "LSMopubBannerAdapter", "LSMopubInterstitialAdapter"),
    FACEBOOK("Facebook", "FacebookBanner", "FacebookInterstitial"),
    A9("a9", "AmazonAd", "AmazonAdInterstitial"),
    SESSIONM("sessionm", "", ""),
    PUBNATIVE("pubnative", "", ""),
    FLURRY("flurry", "", ""),
    RUBICON("rubicon", "RFMMopubBannerAdapter", "RFMMopubInterstitialAdapter"),
    MYTARGET("mytarget", "MyTargetMopubEventBanner", "MyTargetMopubEventInterstitial");

    private String displayName;
    private String bannerAdapter;
    private String interstitialAdapter;

    AdNetwork(String displayName, String bannerAdapter, String interstitialAdapter)
    {
        this.displayName = displayName;
        this.bannerAdapter = bannerAdapter;
        this.interstitialAdapter = interstitialAdapter;
    }

    public String getDisplayName() 
    {
         return displayName;
    }

    public String getBannerAdapter() 
    {
        return bannerAdapter;
    }

    public String getInterstitialAdapter()
    {
        return interstitialAdapter;
    }

    /**
     * Scans the constants in declaration order and compares case-insensitively, so a name that
     * differs only in letter case still matches. A null or unknown name matches nothing and yields
     * the first constant, and an empty string also yields the first constant because its adapter
     * names are empty.
     */
    public static AdNetwork fromBannerAdapter(String adapter)
    {
        for(AdNetwork adNetwork : AdNetwork.values())
        {
            if(adNetwork.getBannerAdapter().equalsIgnoreCase(adapter)) return adNetwork;
        }
        return MOPUB;
    }

    /**
     * Uses the same scan order and fallback as fromBannerAdapter, but over the interstitial names.
     */
    public static AdNetwork fromInterstitialAdapter(String adapter)
    {
        for(AdNetwork adNetwork : AdNetwork.values())
        {
            if(adNetwork.getInterstitialAdapter().equalsIgnoreCase(adapter)) return adNetwork;
        }
        return MOPUB;
    }
}
