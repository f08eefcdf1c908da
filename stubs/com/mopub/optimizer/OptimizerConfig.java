// Stand-in for the MoPub fork's optimizer config, which no registry serves: no optimizer server answers, so the quick banner stays off.
package com.mopub.optimizer;

public class OptimizerConfig {

    private static OptimizerConfig instance;

    private String locale;

    public static synchronized OptimizerConfig getInstance() {
        if (instance == null) {
            instance = new OptimizerConfig();
        }
        return instance;
    }

    public boolean isQuickBannerEnabled() {
        return false;
    }

    public String getQuickBannerPhoneKey() {
        return null;
    }

    public String getQuickBannerTabletKey() {
        return null;
    }

    /**
     * Time limit of a quick banner load, in milliseconds.
     */
    public long getQuickBannerLimit() {
        return 0;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
