/*
 * Abstract contract for detecting, saving and checking a stored passcode.
 */
package com.brivirel.applock.lockui.pin;

public abstract class PasscodeManager {

    public abstract boolean hasPasscode();

    public abstract boolean savePasscode(String passcode);

    public abstract boolean checkPasscode(String passcode);

}
