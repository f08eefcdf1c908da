// Stand-in for the Amazon Mobile Ads SDK's load error, which no registry serves.
package com.amazon.device.ads;

public class AdError {

    private final ErrorCode code;
    private final String message;

    AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public enum ErrorCode {
        /**
         * Only NO_FILL here; Amazon's enum also has NETWORK_ERROR, INTERNAL_ERROR and other codes.
         */
        NO_FILL
    }
}
