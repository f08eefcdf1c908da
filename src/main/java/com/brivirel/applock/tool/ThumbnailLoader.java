/*
 * Builds blurred background thumbnails for one package and caches them in the image loader's disk
 * cache. The constructor derives the URIs from the package name: bb_icon for the source icon,
 * bb/port for the portrait thumbnail, and on large screens bb/land for the landscape one.
 * storeThumbnails blurs the icon for each orientation and saves each result through storeBitmap,
 * and getBitmap loads the thumbnail that matches the current orientation. Every public method
 * asserts it is off the main thread, and each does nothing or returns null or false once the
 * weakly held context is gone.
 */
package com.brivirel.applock.tool;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;

import com.brivirel.applock.util.BlurUtils;
import com.brivirel.applock.util.LayoutUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ThumbnailLoader
{
	private WeakReference<Context> contextRef;

	private Uri iconUri;
	private Uri portUri;
	private Uri landUri;

	public ThumbnailLoader(String packageName, Context context)
	{
		contextRef = new WeakReference<Context>(context);
		Uri.Builder builder = new Uri.Builder().scheme("bb_icon").authority(packageName);
		iconUri = builder.build();
		builder.scheme("bb");
		portUri = builder.appendPath(Orientation.PORT.getPathName()).build();
		if (LayoutUtils.isLargeScreen()) {
			// path() replaces the "port" segment rather than appending to it. landUri stays null
			// on screens that are not large, which then use the portrait thumbnail.
			landUri = builder.path(Orientation.LAND.getPathName()).build();
		}
	}

	public Bitmap getBitmap() {
		LayoutUtils.assertNotMainThread();
		Context context = contextRef.get();
		if (context != null) {
			boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			// landUri is used only in landscape and only when it exists; otherwise the portrait
			// thumbnail is used. loadImageSync blocks, which is why the thread assertion is
			// needed.
			return isPortrait || landUri == null ? ImageLoader.getInstance().loadImageSync(portUri.toString()) : ImageLoader.getInstance().loadImageSync(landUri.toString());
		}
		return null;
	}

	public boolean isThumbnailReady() {
		LayoutUtils.assertNotMainThread();
		Context context = contextRef.get();
		// Builds and stores any thumbnail that is not yet cached, keeping files that already
		// exist. Returns true only when every needed thumbnail is stored.
		return context != null && storeThumbnails(context, false);
	}

	/**
	 * Clears the cached entries and stores freshly built thumbnails
	 */
	public void cacheThumbnails()
	{
		LayoutUtils.assertNotMainThread();
		Context context = contextRef.get();
		if (context != null) {
			storeThumbnails(context, true);
		}
	}

	private boolean storeThumbnails(Context context, boolean reset) {
		String uri = iconUri.toString();
		// With reset, the icon is first removed from both caches so the next load of its URI is
		// not served from a stale entry.
		if (reset) {
			ImageLoader instance = ImageLoader.getInstance();
			MemoryCacheUtils.removeFromCache(uri, instance.getMemoryCache());
			DiskCacheUtils.removeFromCache(uri, instance.getDiskCache());
		}
		final Bitmap portBit = BlurUtils.createBlurredBackground(context, uri, Orientation.PORT);
		boolean portTaken = false;
		// landTaken starts true, so screens that are not large depend on the portrait result
		// alone. A null portrait bitmap returns false without trying landscape.
		boolean landTaken = true;
		if (portBit != null) {
			portTaken = storeBitmap(portBit, portUri, reset);
			// Recycled right after saving, because only the saved file is used afterwards.
			portBit.recycle();
			if (LayoutUtils.isLargeScreen()) {
				final Bitmap landBit = BlurUtils.createBlurredBackground(context, uri, Orientation.LAND);
				landTaken = landBit != null && storeBitmap(landBit, landUri, reset);
				if (landBit != null) {
					landBit.recycle();
				}
			}
		}
		// For example, a stored portrait thumbnail with a null landscape blur gives true & false,
		// which is false.
		return portTaken & landTaken;
	}

	private boolean storeBitmap(Bitmap bitmap, Uri bitmapUri, boolean reset) {
		boolean result = false;
		String uriString = bitmapUri.toString();
		// Removing both cache entries first lets the fresh bitmap be written, since an existing
		// file would otherwise be kept.
		if (reset) {
			ImageLoader instance = ImageLoader.getInstance();
			MemoryCacheUtils.removeFromCache(uriString, instance.getMemoryCache());
			DiskCacheUtils.removeFromCache(uriString, instance.getDiskCache());
		}
		// An existing file is never overwritten and counts as stored. The result stays false
		// when writing throws.
		File cachedFile = ImageLoader.getInstance().getDiskCache().get(uriString);
		if (cachedFile == null || !cachedFile.exists()) {
			try {
				result = ImageLoader.getInstance().getDiskCache().save(uriString, bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			result = true;
		}
		return result;
	}
}
