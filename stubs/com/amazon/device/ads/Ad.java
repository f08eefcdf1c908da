// Stand-in for the Amazon Mobile Ads SDK's ad type, which no registry serves.
package com.amazon.device.ads;

public interface Ad {
}
