package org.elvoza.android.glitchit.utils_bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A memory cache of bitmaps, sized as a share of the app's memory.
 */
public class ImageCache {

    private final LruCache<String, Bitmap> mMemoryCache;

    public ImageCache(final ImageCacheParams in_cacheParams) {
        // Sizes are counted in kilobytes.
        mMemoryCache = new LruCache<String, Bitmap>(in_cacheParams.mMemCacheSize) {
            @Override
            protected int sizeOf(final String key, final Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public void addBitmapToCache(final String in_key, final Bitmap in_bitmap) {
        mMemoryCache.put(in_key, in_bitmap);
    }

    public Bitmap getBitmapFromMemCache(final String in_key) {
        return mMemoryCache.get(in_key);
    }

    ////////////////////////////////////////////////////////////
    public static class ImageCacheParams {

        private int mMemCacheSize = 5 * 1024; // 5MB

        /**
         * @param in_diskCacheDirectoryName names the cache; only the memory cache is kept.
         */
        public ImageCacheParams(final Context in_context, final String in_diskCacheDirectoryName) {
        }

        /**
         * @param in_percent share of the app's maximum memory, e.g. 0.25f for a quarter.
         */
        public void setMemCacheSizePercent(final float in_percent) {
            mMemCacheSize = Math.round(in_percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
