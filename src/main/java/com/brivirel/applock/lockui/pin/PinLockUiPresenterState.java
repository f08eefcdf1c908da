/*
 * Parcelable holder. writeToParcel and the Parcel constructor must keep the same field order: pin,
 * then firstPin, then attempts.
 */
package com.brivirel.applock.lockui.pin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What PinLockUIPresenter keeps across a rebuild: the digits entered, the first entry of a setup
 * and the attempt count (odd = first entry, even = confirmation).
 */
public class PinLockUiPresenterState implements Parcelable {

	/**
	 * Starts empty rather than null.
	 */
	private String pin = "";
	private String firstPin = "";
	/**
	 * Starts at 1, which is the first entry of a setup.
	 */
	private int attempts = 1;

	public PinLockUiPresenterState() {
	}

	protected PinLockUiPresenterState(Parcel in) {
		// Reads fields in the order writeToParcel writes them; changing one side without the other
		// mixes the fields up.
		pin = in.readString();
		firstPin = in.readString();
		attempts = in.readInt();
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getFirstPin() {
		return firstPin;
	}

	public void setFirstPin(String firstPin) {
		this.firstPin = firstPin;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public void incrementAttempts() {
		// Example: 1 during the first entry becomes 2 for the confirmation, then 3, which is odd
		// again.
		attempts++;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pin);
		dest.writeString(firstPin);
		dest.writeInt(attempts);
	}

	public static final Creator<PinLockUiPresenterState> CREATOR = new Creator<PinLockUiPresenterState>() {
		@Override
		public PinLockUiPresenterState createFromParcel(Parcel in) {
			return new PinLockUiPresenterState(in);
		}

		@Override
		public PinLockUiPresenterState[] newArray(int size) {
			return new PinLockUiPresenterState[size];
		}
	};
}
