/*
 * Three lock screen modes, each with a fixed integer code.
 */
package com.brivirel.applock.lockui;

public enum LockMode {
	LOCK(0), SETUP(1), RESET(2);

	private int value;

	LockMode(int value) {
		this.value = value;
	}
}
