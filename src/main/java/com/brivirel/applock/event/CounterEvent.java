/*
 * Wraps one int value, set in the constructor and read through getValue.
 */
package com.brivirel.applock.event;

public class CounterEvent {
    private int value;

    public CounterEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
