package com.brivirel.appmessages;

/**
 * Source of the run/day history when no local copy exists.
 */
interface HistoryProvider {
    /**
     * Fills results: [0] success flag (1 on success), [1] days, [2] runs.
     */
    void loadHistory(int[] results);
}
