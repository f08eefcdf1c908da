// Stand-in for the talravik ad SDK's banner slot type, which no registry serves: no slot is ever filled.
package com.talravik.android.lsmsdk;

public interface AdSlot<T> {
}
