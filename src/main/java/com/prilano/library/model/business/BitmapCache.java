package com.prilano.library.model.business;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * A "cache" for Bitmap like objects.
 * It provides caching for {@link Bitmap} objects
 */
public class BitmapCache extends ImageLoader {
    // Class members

    public final RequestQueue requestQueue;
    public final ImageCache imageCache;

    // Static

    /**
     * Create a new instance of {@link com.prilano.library.model.business.BitmapCache}
     *
     * @param requestQueue {@link com.android.volley.RequestQueue} request queue used for http requests
     * @param maxSize      Count or size limit(in bytes) of the in-memory cache of Bitmap objects
     * @param isMemorySize if true, use a cache whose entries are sized by {@link Bitmap#getByteCount()}
     * @return {@link com.prilano.library.model.business.BitmapCache} instance
     * @throws IllegalArgumentException If requestQueue is null or if maxSize is 0 or negative
     */
    public static BitmapCache newInstance (RequestQueue requestQueue, int maxSize, boolean isMemorySize) throws IllegalArgumentException {
        String methodName = BitmapCache.class.getSimpleName() + ".newInstance(context, maxSize, isMemorySize) :: ";

        if (requestQueue == null)
            throw new IllegalArgumentException(methodName + "'requestQueue' cannot be null");
        if (maxSize < 1)
            throw new IllegalArgumentException(methodName + "'maxSize' cannot be negative or 0");

        ImageCache cache = new LruBitmapCache(maxSize);
        if (isMemorySize) {
            cache = new LruBitmapCache(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
        }
        return new BitmapCache(requestQueue, cache);
    }

    // Constructor and destructor

    private BitmapCache (RequestQueue requestQueue, ImageCache imageCache) {
        super(requestQueue, imageCache);
        this.requestQueue = requestQueue;
        this.imageCache = imageCache;
    }

    /**
     * Destroy the bitmap cache.
     */
    public void destroy() {
        if (imageCache instanceof LruBitmapCache) {
            ((LruBitmapCache) imageCache).evictAll();
        } else if (imageCache instanceof DiskBitmapCache) {
            // Nothing
        }
    }

    // Class

    private static final class DiskBitmapCache extends DiskBasedCache implements ImageCache {

        public DiskBitmapCache(File rootDirectory, int maxCacheSizeInBytes) {
            super(rootDirectory, maxCacheSizeInBytes);
        }

        public DiskBitmapCache(File rootDirectory) {
            super(rootDirectory);
        }

        public Bitmap getBitmap(String url) {
            com.android.volley.Cache.Entry entry = get(url);
            if (entry == null)
                return null;
            return BitmapFactory.decodeByteArray(entry.data, 0, entry.data.length);
        }

        public void putBitmap(String url, Bitmap bitmap) {
            com.android.volley.Cache.Entry entry = new com.android.volley.Cache.Entry();
            // Stored as a PNG, which getBitmap decodes.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
            entry.data = buffer.toByteArray();
            put(url, entry);
        }
    }

    private static class LruBitmapCache extends LruCache<String, Bitmap> implements ImageCache {

        public LruBitmapCache(int maxSizeBytes) {
            super(maxSizeBytes);
        }

        public Bitmap getBitmap(String key) {
            return get(key);
        }

        public void putBitmap(String key, Bitmap bitmap) {
            put(key, bitmap);
        }
    }
}
