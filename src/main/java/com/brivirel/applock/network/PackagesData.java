/*
 * Wraps a list of package names and turns it into the single string that the categorization
 * request sends.
 */
package com.brivirel.applock.network;

import android.text.TextUtils;

import java.util.List;

/**
 * Package names sent to the categorization server.
 */
public class PackagesData {

    private final List<String> packages;

    public PackagesData(List<String> packages) {
        this.packages = packages;
    }

    /**
     * The package names joined with commas, a character no package name holds.
     */
    public String getEncoded() {
        // Example: ["a.b", "c.d"] becomes "a.b,c.d", and an empty list gives an empty string.
        return TextUtils.join(",", packages);
    }
}
