/*
 * Blurs a bitmap with RenderScript. The source is copied to ARGB_8888 and both bitmaps are wrapped
 * in allocations. The intrinsic blur then writes into the output allocation, which is copied back
 * into a fresh bitmap.
 */
package com.brivirel.applock.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur through the RenderScript intrinsic. Throws where RenderScript is unavailable.
 */
public class RenderScriptBlur {

    /**
     * Returns a new blurred bitmap; the source is left unchanged. The radius must be in 1..25.
     */
    public static Bitmap blurBitmap(Context context, Bitmap source, int radius) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        try {
            // The copy gives the input the same 8888 layout as the U8_4 element, whatever config
            // the source has, and keeps the caller's bitmap untouched.
            Allocation input = Allocation.createFromBitmap(rs, source.copy(Bitmap.Config.ARGB_8888, false));
            Allocation result = Allocation.createFromBitmap(rs, output);
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(radius);
            script.setInput(input);
            script.forEach(result);
            result.copyTo(output);
        } finally {
            // The RenderScript context is destroyed even when a step throws, so a failed blur
            // frees it too; the exception still reaches the caller.
            rs.destroy();
        }
        return output;
    }
}
