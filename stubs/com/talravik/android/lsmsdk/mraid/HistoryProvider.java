// Stand-in for the talravik ad SDK's MRAID state type, which no registry serves.
package com.talravik.android.lsmsdk.mraid;

public interface HistoryProvider {
}
