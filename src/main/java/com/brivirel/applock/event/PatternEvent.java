/*
 * Pairs a final name with a final enabled flag, each assigned once by the constructor.
 */
package com.brivirel.applock.event;

public class PatternEvent {

	private final String name;
	private final boolean enabled;

	public PatternEvent(String name, boolean enabled) {
		this.name = name;
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
