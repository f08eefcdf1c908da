/*
 * Extends the image loader's downloader with custom URI schemes, so app icons and blurred
 * thumbnails go through the same cache as other images. buildIconUri encodes an item as an
 * app_icon or launchable_item_scheme URI. getStream reads the scheme back: for icon schemes it
 * renders the package or activity icon to PNG bytes, and for bb it returns the thumbnail file from
 * the disk cache, asking ThumbnailLoader to build the thumbnail when it is missing. Any other
 * scheme falls through to the base downloader. An unknown package or activity gives a null stream
 * instead of an exception.
 */
package com.brivirel.applock.tool;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.brivirel.applock.model.LaunchableItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AppIconImageDownloader extends BaseImageDownloader {

    public AppIconImageDownloader(Context context) {
        super(context);
    }

    public static String buildIconUri(LaunchableItem item) {
        final String packageName = item.getPackageName();
        final String className = item.getClassName();
        Uri.Builder builder = new Uri.Builder();
        if (!TextUtils.isEmpty(className)) {
            return builder.scheme("launchable_item_scheme")
                    .authority(packageName).path(className).build().toString();
        } else {
            return builder.scheme("app_icon")
                    .authority(packageName).build().toString();
        }
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        InputStream imageStream = null;
        Uri uri = Uri.parse(imageUri);
        String scheme = uri.getScheme();
        // The scheme must be present, because a switch on a null String throws
        // NullPointerException.
        switch (scheme) {
            case "app_icon":
            // bb_icon is the icon URI that ThumbnailLoader builds, and it renders the same package
            // icon as app_icon.
            case "bb_icon":
                imageStream = loadAppIcon(imageUri); break;
            case "launchable_item_scheme":
                imageStream = loadActivityIcon(imageUri); break;
            case "bb":
                imageStream = loadCachedThumbnail(imageUri); break;
            default:
                imageStream = super.getStream(imageUri, extra); break;
        }
        return imageStream;
    }

    private InputStream loadAppIcon(String imageUri) {
        InputStream imageStream = null;
        try {
            // The authority holds the package name. An unknown package is logged and yields a null
            // stream.
            Drawable drawable = context.getPackageManager().getApplicationIcon(Uri.parse(imageUri).getAuthority());
            Bitmap bitmap = toBitmap(drawable);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            imageStream = new ByteArrayInputStream(bitmapdata);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return imageStream;
    }

    private InputStream loadActivityIcon(String imageUri) {
        InputStream imageStream = null;
        try {
            Uri uri = Uri.parse(imageUri);
            String activityName = uri.getPath();
            ComponentName componentName = new ComponentName(
                    uri.getAuthority(), activityName.substring(1, activityName.length()));
            Drawable drawable = context.getPackageManager().getActivityIcon(componentName);
            Bitmap bitmap = toBitmap(drawable);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            imageStream = new ByteArrayInputStream(bitmapdata);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return imageStream;
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other icon (adaptive, vector) is drawn onto a
     * bitmap of its intrinsic size.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds match the new bitmap so the drawable fills all of it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private InputStream loadCachedThumbnail(String uri) {
        InputStream stream = null;

        try {
            // Fast path: a thumbnail that is already in the disk cache is streamed directly.
            File cachedFile = ImageLoader.getInstance().getDiskCache().get(uri);
            if (cachedFile != null && cachedFile.exists())
                return new FileInputStream(cachedFile);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }

        final String packageName = Uri.parse(uri).getAuthority();
        ThumbnailLoader loader = new ThumbnailLoader(packageName, context);
        // The return value is ignored. The call builds and saves any missing thumbnails
        // synchronously, and it must run off the main thread because isThumbnailReady asserts
        // that. The cache is then read a second time.
        loader.isThumbnailReady();

        try {
            File cachedFile = ImageLoader.getInstance().getDiskCache().get(uri);
            if (cachedFile != null && cachedFile.exists())
                return new FileInputStream(cachedFile);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }

        // Still null if building failed or the context was gone.
        return stream;
    }


}
