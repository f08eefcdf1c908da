/*
 * Maps how often a message may be shown to a text label. fromLabel matches case-insensitively, so
 * "every" gives CV_EVERY, and any unmatched label, including an empty one, gives CV_UNKNOWN.
 */
package com.brivirel.appmessages;

enum ShowFrequency {
    CV_ONETIME("ONETIME"),
    CV_EVENT("EVENT"),
    CV_ONGOING("ONGOING"),
    CV_EVERY("EVERY"),
    CV_UNKNOWN(""),
    ;

    private final String label;
    ShowFrequency(final String label) {
        this.label = label;
    }

    public static ShowFrequency fromLabel(final String label) {
        for (ShowFrequency frequency : values()) {
            if (frequency.label.compareToIgnoreCase(label) == 0) {
                return frequency;
            }
        }

        return CV_UNKNOWN;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
