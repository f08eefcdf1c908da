// Stand-in for the Amazon Mobile Ads SDK's targeting options, which no registry serves: no targeting is set.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
