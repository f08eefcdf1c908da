// Stand-in for the talravik ad SDK's logger, which no registry serves.
package com.talravik.android.lsmsdk.logging;

import java.util.logging.Logger;

public class AdLog {

    public static final Logger logger = Logger.getLogger("AdLog");
}
