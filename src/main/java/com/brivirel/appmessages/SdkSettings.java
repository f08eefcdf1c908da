/*
 * Holds the flag that lets the SDK ask the campaign server for a missing local history; it starts
 * enabled.
 */
package com.brivirel.appmessages;

/**
 * Settings of the messages SDK.
 */
class SdkSettings {
    // When enabled, a missing local history is asked from the campaign server
    private boolean remoteHistoryEnabled = true;

    public boolean isRemoteHistoryEnabled() {
        return remoteHistoryEnabled;
    }
}
