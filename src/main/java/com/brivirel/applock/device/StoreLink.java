/*
 * Pairs each store constant with a short id string and a details-URL prefix, both exposed as
 * public final fields.
 */
package com.brivirel.applock.device;

public enum StoreLink {
    GOOGLE("gp", "market://details?id="),
    AMAZON("amzn", "amzn://apps/android?p="),
    SAMSUNG("smg", "samsungapps://ProductDetail/");

    public final String storeId;
    public final String detailsUrlPrefix;

    StoreLink(String storeId, String detailsUrlPrefix) {
        this.storeId = storeId;
        this.detailsUrlPrefix = detailsUrlPrefix;
    }
}
