/*
 * Base bridge event: the base execute ignores its arguments and its HistoryProvider, so subclasses
 * supply the behaviour.
 */
package com.talravik.android.lsmsdk.mraid.bridge;

import com.talravik.android.lsmsdk.mraid.HistoryProvider;

import java.util.Map;

public class NativeEvent {
    public void execute(Map<String, String> arguments, HistoryProvider currentState) {
    }
}
