package com.brivirel.applock.event;

import com.brivirel.applock.category.AppCategory;

/**
 * Pairs an AppCategory with an enabled flag; the flag is final, and the app reference is set only
 * by the constructor.
 */
public class LockedAppEvent {

	private final boolean enabled;
	private AppCategory app;

	public LockedAppEvent(AppCategory app, boolean enabled) {
		this.app = app;
		this.enabled = enabled;
	}

	public AppCategory getApp() {
		return app;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
