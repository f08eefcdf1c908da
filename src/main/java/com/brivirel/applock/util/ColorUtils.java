/*
 * Resolves color resources across platform versions and picks a text color from a Palette.
 */
package com.brivirel.applock.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.graphics.Palette;

public class ColorUtils {

    public static int getColor(Context context, int colorId) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Context.getColor exists from API 23; older versions use the Resources method.
            return context.getColor(colorId);
        } else {
            return context.getResources().getColor(colorId);
        }
    }

    public static int getDominantColor(Palette palette) {
        // Swatches are tried vibrant before muted, and light before normal before dark. The first
        // one found supplies its title text color rather than its own RGB, and Color.BLACK is
        // returned when none exists.
        Palette.Swatch swatch = palette.getLightVibrantSwatch();
        if (swatch == null) {
            swatch = palette.getVibrantSwatch();
        }
        if (swatch == null) {
            swatch = palette.getDarkVibrantSwatch();
        }

        if (swatch == null) {
            swatch = palette.getLightMutedSwatch();
        }
        if (swatch == null) {
            swatch = palette.getMutedSwatch();
        }

        if (swatch == null) {
            swatch = palette.getDarkMutedSwatch();
        }

        int color = Color.BLACK;
        if (swatch != null) {
            color = swatch.getTitleTextColor();
        }
        return color;
    }
}
