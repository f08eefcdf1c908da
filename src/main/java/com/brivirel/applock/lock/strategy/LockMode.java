/*
 * Two lock modes, each with a numeric id and a label; fromId turns a stored id back into a mode.
 */
package com.brivirel.applock.lock.strategy;

/**
 * When a locked app asks for the PIN again. The id is stored as a String under
 * "pref_lock_strategy", so it matches the settings list entry values.
 */
public enum LockMode {
    EVERY_TIME(0, "Every Time"),
    SCREEN_LOCK(1, "Screen Lock");

    private final int id;
    private final String name;

    LockMode(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    /**
     * Label used in analytics events.
     */
    public String getName() {
        return name;
    }

    /**
     * Unknown ids fall back to EVERY_TIME.
     */
    public static LockMode fromId(int id) {
        for (LockMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        // Example: fromId(5) or fromId(-1) returns EVERY_TIME, so an unknown stored value locks on
        // every appearance.
        return EVERY_TIME;
    }
}
