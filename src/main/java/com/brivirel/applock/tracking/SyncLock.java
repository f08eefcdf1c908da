/*
 * Declares no members; TrackingManager keeps one instance of it in a final field.
 */
package com.brivirel.applock.tracking;

public class SyncLock {
}
