package com.brivirel.ads.advertiser.base;

public final class R {

    public static final class bool {

        public static final int is_tablet = 2131427331;

        public static final int advertiser_inter_no_history = 2131427336;
    }
}
