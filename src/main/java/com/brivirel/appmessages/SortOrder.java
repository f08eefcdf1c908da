/*
 * Maps the sort order named by a label to a constant, with UNKNOWN for labels that match none.
 */
package com.brivirel.appmessages;

enum SortOrder {
    RANDOM("RANDOM"),
    SEQUENTIAL("SEQUENTIAL"),
    UNKNOWN(""),
    ;

    private final String label;
    SortOrder(final String label) {
        this.label = label;
    }

    public static SortOrder fromLabel(final String label) {
        for (SortOrder value : values()) {
            // The match ignores case, so "random" gives RANDOM and "shuffle" gives UNKNOWN; the
            // label must not be null.
            if (value.label.compareToIgnoreCase(label) == 0) {
                return value;
            }
        }

        return UNKNOWN;
    }

    @Override
    public String toString() {
        // Returns the label, so fromLabel(x.toString()) gives back x.
        return this.label;
    }
}
