// Stand-in for the Amazon Mobile Ads SDK's banner sizes, which no registry serves.
package com.amazon.device.ads;

public class AdSize {

    public static final AdSize SIZE_320x50 = new AdSize(320, 50);
    public static final AdSize SIZE_600x90 = new AdSize(600, 90);
    public static final AdSize SIZE_728x90 = new AdSize(728, 90);
    public static final AdSize SIZE_1024x50 = new AdSize(1024, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Height in dp.
     */
    public int getHeight() {
        return height;
    }
}
