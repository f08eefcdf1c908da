// Stand-in for the MoPub fork's error codes, which no registry serves.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL("No ad to show."),
    ADAPTER_NOT_FOUND("No custom event adapter by that name."),
    ADAPTER_CONFIGURATION_ERROR("The custom event adapter is set up wrongly."),
    NETWORK_INVALID_STATE("The ad network is in an invalid state."),
    INTERNAL_ERROR("Internal error."),
    UNSPECIFIED("Unspecified error."),
    CUSTOM("Ad network error."),
    QUICK_BANNER_TIMEOUT("The quick banner took too long.");

    private String message;
    private int errorCode = -1;

    MoPubErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The ad network's own error code, or -1 when none was given.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
