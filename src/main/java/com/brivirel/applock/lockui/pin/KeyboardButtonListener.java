/*
 * Receives each press on the PIN keypad as a KeyboardButton.
 */
package com.brivirel.applock.lockui.pin;

public interface KeyboardButtonListener {
	void onButtonClick(KeyboardButton button);
}
