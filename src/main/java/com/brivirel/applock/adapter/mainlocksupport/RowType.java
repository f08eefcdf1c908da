/*
 * Kinds of lock-list rows, each with a fixed integer code from 1 to 5.
 */
package com.brivirel.applock.adapter.mainlocksupport;

public enum RowType {
    HEADER(1),
    GROUP(2),
    CHILD(3),
    CHILD_GROUP(4),
    AD(5);

    private int value;

    RowType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Searches the constants in order. A value outside 1 to 5 returns null.
     */
    public static RowType fromValue(int value) {
        for (RowType e : RowType.values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return null;
    }
}
