/*
 * Maps a mode label from the campaign data to a constant, ignoring case.
 */
package com.brivirel.appmessages;

enum DisplayMode {
    DIALOG("DIALOG"),
    FULLSCREEN("FULLSCREEN"),
    UNKNOWN(""),
    ;

    private final String label;
    DisplayMode(final String label) {
        this.label = label;
    }

    public static DisplayMode fromLabel(final String label) {
        for (DisplayMode value : values()) {
            // The empty string matches UNKNOWN's own label, and any other text that matches no
            // label falls through to UNKNOWN; a null label throws.
            if (value.label.compareToIgnoreCase(label) == 0) {
                return value;
            }
        }

        return UNKNOWN;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
