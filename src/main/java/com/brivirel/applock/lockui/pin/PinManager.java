/*
 * Single shared holder of the passcode store; init must run before getPinStorage, which otherwise
 * returns null.
 */
package com.brivirel.applock.lockui.pin;

import android.content.Context;

public class PinManager {

	private static PinManager instance;
	private PasscodeManager pinStorage;

	public static PinManager getInstance() {
		if (instance == null) {

			// The second null check inside the lock stops two threads from each creating an
			// instance.
			synchronized (PinManager.class) {
				if (instance == null) {
					instance = new PinManager();
				}
			}
		}

		return instance;
	}

	public void init(Context context) {
		pinStorage = new PreferencePasscodeManager(context);
	}

	public PasscodeManager getPinStorage() {
		return pinStorage;
	}
}
