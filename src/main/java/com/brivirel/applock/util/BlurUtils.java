/*
 * Builds blurred, darkened full-screen backgrounds from an image loaded by Universal Image Loader,
 * and measures drawable resources without decoding pixels. createBlurredBackground picks target
 * screen dimensions and pads the source to the screen's aspect ratio at its own height, filling
 * the padding with a color taken from the image. It then blurs the result with RenderScript, or
 * with StackBlur if that throws, and darkens it. It returns null when the image cannot be loaded.
 */
package com.brivirel.applock.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.graphics.Palette;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.brivirel.applock.R;
import com.brivirel.applock.tool.Orientation;

import timber.log.Timber;

public class BlurUtils {

    /**
     * Memory and disk caching are off, so each call loads the image again.
     */
    public static final com.nostra13.universalimageloader.core.DisplayImageOptions IMAGE_OPTIONS = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .build();

    public static Pair<Integer, Integer> getResourceSize(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel buffer is allocated; outWidth and outHeight
        // carry the size.
        opt.inJustDecodeBounds = true;
        Resources res = context.getResources();
        BitmapFactory.decodeResource(res, resId, opt);
        return new Pair<>(opt.outWidth, opt.outHeight);
    }

    public static Bitmap createBlurredBackground(Context context, String uri, Orientation orientation) {
        //load background
        Bitmap source = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(uri, IMAGE_OPTIONS);
        Bitmap dst = null;
        if (source != null) {
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // The metrics are read crosswise here, and the branches below swap them as needed. On
            // large screens, width and height are forced to match the requested orientation, with
            // PORT meaning width below height.
            int height = displayMetrics.widthPixels;
            int width = displayMetrics.heightPixels;

            final boolean isLargeScreen = LayoutUtils.isLargeScreen();
            //we need original orientation data
            if (isLargeScreen) {
                //swap height & width
                if (orientation == Orientation.PORT) {
                    if (width >= height) {
                        int tmp = width;
                        width = height;
                        height = tmp;
                    }
                } else {
                    if (width <= height) {
                        int tmp = width;
                        width = height;
                        height = tmp;
                    }

                }
            } else {
                // On other screens they are swapped unless the device is in landscape, which gives
                // portrait-shaped dimensions either way. A 1080x1920 portrait display gives width
                // 1080 and height 1920; the same display in landscape reports 1920x1080 and also
                // gives width 1080 and height 1920.
                if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    int tmp = width;
                    width = height;
                    height = tmp;
                }
            }

            Timber.d("displayMetrics w %d, h %d", width, height);

            //calculate background size to make full screen on any orientation
            int bgHeight = source.getHeight();
            // The background keeps the source height and takes the target aspect ratio: a
            // 960-pixel-tall source for a 1080x1920 target gives k 0.5 and bgWidth 540.
            float k = (float) bgHeight / height;
            int bgWidth = (int) (k * width);

            //extract primary color
            Palette palette = Palette.from(source).generate();
            int backgroundColor = context.getResources().getColor(R.color.colorPrimary);
            // Swatches are tried as light vibrant, vibrant, muted, then light muted; if none
            // exists, colorPrimary stays.
            Palette.Swatch swatch = palette.getLightVibrantSwatch();
            if(swatch == null) {
                swatch = palette.getVibrantSwatch();
                if(swatch == null) {
                    swatch = palette.getMutedSwatch();
                    if (swatch == null) {
                        swatch = palette.getLightMutedSwatch();
                    }
                }
            }
            if(swatch != null) {
                backgroundColor = swatch.getRgb();
            }

            //create new background in the right size and fill with color
            Timber.d("createBitmap w %d, h %d", bgWidth, source.getHeight());
            Bitmap background = Bitmap.createBitmap(bgWidth, bgHeight, source.getConfig());
            Canvas bgCanvas = new Canvas(background);
            bgCanvas.drawColor(backgroundColor);

            //put source in the center
            int left = (bgWidth - source.getWidth()) / 2;
            bgCanvas.drawBitmap(source, left, 0, null);

            try {
                // Both blur paths use radius 5, and the StackBlur fallback runs only when
                // RenderScript throws.
                dst = RenderScriptBlur.blurBitmap(context, background, 5);
            } catch (Exception e) {
                Timber.e(e, "RenderScriptBlur fail");
                //try default implementation
                dst = StackBlur.stackBlur(background, 5);
            }

            if (dst != null) {
                if (background != null) {
                    // The unblurred padded copy is freed once a blurred result exists.
                    background.recycle();
                }
                //darken the blurred result
                Canvas canvas = new Canvas(dst);

                Paint paintFill = new Paint();
                // A translucent black fill over the whole blurred bitmap darkens it.
                paintFill.setColor(Color.parseColor("#60000000"));
                paintFill.setAntiAlias(true);
                paintFill.setDither(true);
                canvas.drawPaint(paintFill);
            } else {
                //fall back
                dst = background;
            }
        }
        return dst;
    }
}
