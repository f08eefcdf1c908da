// Stand-in for the MoPub SDK's ad report type, which no registry serves: it holds nothing, since no ad is ever served.
package com.mopub.common;

public class AdReport {
}
