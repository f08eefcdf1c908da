/*
 * Maps each message kind to a short label. fromLabel matches labels case-insensitively, so "rate"
 * gives RATE, and any label that matches nothing gives UNKNOWN.
 */
package com.brivirel.appmessages;

enum MessageType {
    RATE("RATE"),
    CROSS_PROMO("PROMO"),
    IN_APP_PURCHASE("IAP"),
    UNKNOWN(""),
    ;

    private final String label;
    MessageType(final String label) {
        this.label = label;
    }

    public static MessageType fromLabel(final String label) {
        for (MessageType messageType : values()) {
            if (messageType.label.compareToIgnoreCase(label) == 0) {
                return messageType;
            }
        }

        return UNKNOWN;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
