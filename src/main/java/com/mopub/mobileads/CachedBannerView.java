/*
 * MoPubView subclass that keeps up to two custom-event banner adapters, so a new banner can load
 * while the previous one is still held. a(className, extras) records the new network name in slot
 * 1, moves or discards adapters, then creates a new adapter in slot 0 and calls a() on it. The
 * no-argument a() calls b() on the slot 1 adapter, drops it and copies the slot 1 name into slot
 * 0. forceRefresh and destroy call b() on both slots and clear them.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brivirel.ads.advertiser.AdNetwork;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.factories.CustomEventBannerAdapterFactory;

import java.util.Map;

public class CachedBannerView extends MoPubView {

    // [0] is the currently shown adapter, [1] the previous one kept until the new ad loads
    private CustomEventBannerAdapter[] adapters = new CustomEventBannerAdapter[2];
    
    /**
     * Slot 1 holds the most recently requested network's simple class name; a() copies it into
     * slot 0, so getCachedAdNetwork reports the newest request.
     */
    protected String[] adNetworkNames = new String[2];

    public AdNetwork getAdNetwork() {
        return AdNetwork.fromBannerAdapter(adNetworkNames[0]);
    }

    public AdNetwork getCachedAdNetwork() {
        return AdNetwork.fromBannerAdapter(adNetworkNames[1]);
    }


    public CachedBannerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CachedBannerView(final Context context) {
        super(context);
    }
    
    @Override
    protected void a() {
        if (adapters[1] != null){
            adapters[1].b();
            adapters[1] = null;
        }
        adNetworkNames[0] = adNetworkNames[1];
        super.a();
    }

    @Override
    protected void a(final String customEventClassName,
                             final Map<String, String> serverExtras) {
        if (b == null) {
            return;
        }

        if (TextUtils.isEmpty(customEventClassName)) {
            MoPubLog.d("Couldn't invoke custom event because the server did not specify one.");
            b(MoPubErrorCode.ADAPTER_NOT_FOUND);
            return;
        }

        MoPubLog.d("Loading custom event adapter.");
        // For example, "com.mopub.mobileads.AmazonAd" becomes "AmazonAd"; a name without a dot is
        // kept whole, because lastIndexOf returns -1.
        adNetworkNames[1] = customEventClassName.substring(customEventClassName.lastIndexOf(".") + 1);

        // This keeps at most two adapters: if slot 1 is already occupied, slot 0's adapter gets
        // b() and is then overwritten; otherwise slot 0's adapter moves to slot 1.
        if (adapters[1] != null) {
            if (adapters[0] != null) {
                adapters[0].b();
            }
        } else {
            adapters[1] = adapters[0];
        }

        adapters[0] = CustomEventBannerAdapterFactory.create(this,
                customEventClassName,
                serverExtras,
                b.getBroadcastIdentifier(),
                b.getAdReport());

        adapters[0].a();
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        for (int i = 0; i < adapters.length; i++) {
            if (adapters[i] != null) {
                adapters[i].b();
                adapters[i] = null;
            }
        }
    }

    @Override
    public void destroy() {
        for (int i = 0; i < adapters.length; i++) {
            if (adapters[i] != null) {
                adapters[i].b();
                adapters[i] = null;
            }
        }
        // The banner listener is cleared before the superclass destroy runs.
        setBannerAdListener(null);
        super.destroy();
    }
}
