// Stand-in for the Amazon Mobile Ads SDK's ad properties type, which no registry serves: no ad is ever served, so it holds nothing.
package com.amazon.device.ads;

public interface AdProperties {
}
