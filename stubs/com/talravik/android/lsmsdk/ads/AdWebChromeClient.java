// Stand-in for the talravik ad SDK's web chrome client, which no registry serves: it keeps the platform's default behaviour.
package com.talravik.android.lsmsdk.ads;

import android.webkit.WebChromeClient;

public class AdWebChromeClient extends WebChromeClient {
}
