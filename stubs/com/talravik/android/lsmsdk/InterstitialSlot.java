// Stand-in for the talravik ad SDK's interstitial slot type, which no registry serves: no slot is ever filled.
package com.talravik.android.lsmsdk;

public interface InterstitialSlot<T> {
}
