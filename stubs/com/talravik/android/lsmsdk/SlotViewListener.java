// Stand-in for the talravik ad SDK's slot listener, which no registry serves.
package com.talravik.android.lsmsdk;

import android.view.View;

public interface SlotViewListener {
    void onFailedToLoadSlotView(SlotView view);

    void onReceiveAd(AdSlot<?> slot, View view);

    void onFailedToReceiveAd(AdSlot<?> slot, View view);

    void onPresentScreen(AdSlot<?> slot, View view);

    void onDismissScreen(AdSlot<?> slot, View view);

    void onLeaveApplication(AdSlot<?> slot, View view);

    void onClick(AdSlot<?> slot, View view);

    void onClose(AdSlot<?> slot, View view);

    void onDestroyCustomEventBannerAdapter(AdSlot<?> slot, String type);

    void onReceiveInterstitialAd(InterstitialSlot<?> slot, Object ad);

    void onFailedToReceiveInterstitialAd(InterstitialSlot<?> slot, Object ad);

    void onPresentInterstitialScreen(InterstitialSlot<?> slot, Object ad);

    void onDismissInterstitialScreen(InterstitialSlot<?> slot, Object ad);

    void onLeaveApplicationInterstitial(InterstitialSlot<?> slot, Object ad);

    void onClickInterstitialAd(InterstitialSlot<?> slot, Object ad);

    void onDestroyCustomEventInterstitialAdapter(InterstitialSlot<?> slot, String type);
}
