/*
 * Keeps campaign images in a disk LRU cache under the app cache directory, so showCampaign can
 * download an image before a message is shown and it can later be read back as a Bitmap. init must
 * run with a Context before getInstance returns anything but null. cacheImage and loadCachedImage
 * derive the same key from the URL path, and writes and reads of entry streams share one lock.
 */
package com.brivirel.appmessages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

class ImageCache {

    private static ImageCache instance = null;
    private static Context appContext = null;
    private DiskLruCache diskCache = null;
    private final Object lock = new Object();

    /**
     * Opens the cache with version 1, one value per entry and no practical size limit; if opening
     * fails diskCache stays null, after which cacheImage returns false and loadCachedImage returns
     * null.
     */
    private ImageCache() {
        try {
            File cacheDir = new File(appContext.getCacheDir(), "/DiskLruCache/AppMessagesSDK");
            diskCache = DiskLruCache.open(cacheDir, 1, 1, Integer.MAX_VALUE);
            diskCache.flush();
        } catch (IOException e) {
            e.printStackTrace();
            diskCache = null;
        }
    }

    /**
     * Only the first call takes effect; later calls keep the first context and instance.
     */
    public static void init(Context applicationContext) {
        if (instance == null) {
            appContext = applicationContext;
            instance = new ImageCache();
        }
    }

    public static ImageCache getInstance() {
        // unsafe without synchronization
        return instance;
    }

    public boolean cacheImage(String location) {
        if (diskCache != null) {
            URL imageUrl = null;
            try {

                imageUrl = new URL(location);
                // The key is image_ plus the URL path, lowercased, with every character outside
                // a-z, 0-9, _ and - removed, then cut to 64 characters: path /img/Ab-1.png gives
                // image_imgab-1png.
                String lowercaseKey = ("image_" + imageUrl.getFile()).toLowerCase().replaceAll("[^a-z0-9_-]", "");
                String diskCacheKey = lowercaseKey.substring(0, Math.min(64, lowercaseKey.length()));

                // An existing entry counts as success without downloading.
                DiskLruCache.Snapshot cached = diskCache.get(diskCacheKey);
                if (cached != null) {
                    cached.close();
                    return true;
                }
                InputStream is = new BufferedInputStream(imageUrl.openConnection().getInputStream());
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                if (bitmap == null) {
                    return false;
                }
                synchronized (lock) {
                    DiskLruCache.Editor edit = diskCache.edit(diskCacheKey);
                    OutputStream os = new BufferedOutputStream(edit.newOutputStream(0));
                    // The decoded bitmap is re-encoded as PNG, so stored bytes may differ from the
                    // download; the quality argument is ignored for PNG.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    bitmap.recycle();
                    os.close();
                    edit.commit();
                }

                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public Bitmap loadCachedImage(String location) {
        if (diskCache != null) {
            // Only locations starting with http are looked up; others return null.
            if (location != null && location.length() > 0 && location.startsWith("http")) {
                String lowercaseKey = null;
                try {
                    lowercaseKey = ("image_" + new URL(location).getFile()).toLowerCase().replaceAll("[^a-z0-9_-]", "");
                    String diskCacheKey = lowercaseKey.substring(0, Math.min(64, lowercaseKey.length()));

                    DiskLruCache.Snapshot cached = diskCache.get(diskCacheKey);
                    if (cached != null) {
                        cached.close();
                        byte[] chunk = new byte[256];
                        byte[] imageBytes = null;
                        BufferedInputStream bufferedInput = null;
                        synchronized (lock) {
                            DiskLruCache.Snapshot snapshot = diskCache.get(diskCacheKey);
                            bufferedInput = new BufferedInputStream(snapshot.getInputStream(0));

                            try {
                                // The array is sized from the stored length and filled in 256-byte
                                // chunks.
                                imageBytes = new byte[(int) snapshot.getLength(0)];
                                int offset = 0;
                                int len;
                                while ((len = bufferedInput.read(chunk, 0, chunk.length)) != -1) {
                                    System.arraycopy(chunk, 0, imageBytes, offset, len);
                                    offset += len;
                                }
                            } finally {
                                bufferedInput.close();
                            }
                        }

                        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }

        return null;
    }

}
