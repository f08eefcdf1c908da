/*
 * Wraps a single LockableApp reference, set in the constructor and returned as is by getApp.
 */
package com.brivirel.applock.event;

import com.brivirel.applock.model.LockableApp;

public class LockableAppEvent {

    private LockableApp app;

    public LockableAppEvent(LockableApp app) {
        this.app = app;
    }

    public LockableApp getApp() {
        return app;
    }
}
