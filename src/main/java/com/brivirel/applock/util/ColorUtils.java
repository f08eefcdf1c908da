package com.brivirel.applock.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.graphics.Palette;

public class ColorUtils {

    /**
     * Context.getColor exists from API 23. Earlier releases go through Resources.getColor.
     */
    public static int getColor2(Context context, int colorId) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorId);
        } else {
            return context.getResources().getColor(colorId);
        }
    }

    /**
     * Uses the first non-null swatch in the order below. Returns Color.BLACK when none exists.
     */
    public static int getDominantColor(Palette palette) {
        Palette.Swatch swatch = palette.b();
        if (swatch == null) {
            swatch = palette.a();
        }
        if (swatch == null) {
            swatch = palette.c();
        }

        if (swatch == null) {
            swatch = palette.e();
        }
        if (swatch == null) {
            swatch = palette.d();
        }

        if (swatch == null) {
            swatch = palette.f();
        }

        int color = Color.BLACK;
        if (swatch != null) {
            color = swatch.d();
        }
        return color;
    }
}
