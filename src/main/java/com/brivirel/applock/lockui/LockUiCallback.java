package com.brivirel.applock.lockui;

/**
 * Outcome callbacks shared by the PIN screen and the fingerprint callback.
 */
public interface LockUiCallback {
	void onSuccess();

	void onFailure();

	/**
	 * Called when user press "exit" button on PIN widget.
	 */
	void onExit();
}
