/*
 * Has no fields; the type itself is the entire message.
 */
package com.brivirel.applock.event;

public class SettingsOpenedEvent {
}
