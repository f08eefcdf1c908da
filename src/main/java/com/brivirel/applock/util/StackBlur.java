/*
 * Copies the bitmap's pixels into an int array. blurPass runs along the rows into a temporary
 * array, then along the columns back into the first array, and the result is written into a new
 * bitmap. Each pass averages, channel by channel and in long sums, the 2 * radius + 1 taps around
 * a pixel on its own line.
 */
package com.brivirel.applock.util;

import android.graphics.Bitmap;

/**
 * Pure-Java blur: a horizontal then a vertical pass, each weighting neighbours by radius + 1 minus
 * their distance (the weighting a stack blur gives). Used where RenderScript fails.
 */
public class StackBlur {

    /**
     * Returns a new blurred ARGB_8888 bitmap; the source is left unchanged.
     */
    public static Bitmap stackBlur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // A radius of 0 or less skips both passes, so the output is a plain copy of the source.
        if (radius > 0) {
            int[] temp = new int[pixels.length];
            blurPass(pixels, temp, width, height, radius, true);
            blurPass(temp, pixels, width, height, radius, false);
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    private static void blurPass(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // The work grows with the radius: each pixel reads 2 * radius + 1 values per pass, so
        // radius 10 reads 21 values twice.
        for (int line = 0; line < lines; line++) {
            for (int pos = 0; pos < length; pos++) {
                long a = 0, r = 0, g = 0, b = 0, weightSum = 0;
                for (int d = -radius; d <= radius; d++) {
                    // Taps past an edge are clamped to the first or last pixel, so edge pixels
                    // count extra: with radius 2 at position 0, the taps -2, -1 and 0 all read
                    // pixel 0.
                    int p = Math.min(length - 1, Math.max(0, pos + d));
                    int color = horizontal ? in[line * width + p] : in[p * width + line];
                    int weight = radius + 1 - Math.abs(d);
                    // The unsigned shift and the mask keep alpha in 0..255 even when the top bit
                    // makes the int negative.
                    a += ((color >>> 24) & 0xff) * weight;
                    r += ((color >> 16) & 0xff) * weight;
                    g += ((color >> 8) & 0xff) * weight;
                    b += (color & 0xff) * weight;
                    weightSum += weight;
                }
                int index = horizontal ? line * width + pos : pos * width + line;
                // Each channel is divided by the weight sum on its own, and the integer division
                // truncates. Radius 1 gives weights 1, 2, 1 with sum 4, so red values 0, 100, 0
                // give 200 / 4 = 50.
                out[index] = (int) ((a / weightSum) << 24 | (r / weightSum) << 16 | (g / weightSum) << 8 | (b / weightSum));
            }
        }
    }
}
