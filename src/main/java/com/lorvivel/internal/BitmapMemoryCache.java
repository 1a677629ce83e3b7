/*
 * An LRU bitmap cache keyed by URL for Volley's ImageLoader, where each entry is weighed in
 * kilobytes against a limit of one eighth of the maximum heap.
 */
package com.lorvivel.internal;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapMemoryCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapMemoryCache() {
        super(getMaxSize());
    }

    private static int getMaxSize() {
        final long maxMemory = Runtime.getRuntime().maxMemory();
        // Converted to kilobytes to match sizeOf; for example, a 256 MB max heap gives 262144 KB
        // and a limit of 32768 KB.
        final long totalMemory = maxMemory / 1024;

        return (int) totalMemory / 8;

    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    @Override
    public int sizeOf(String key, Bitmap bitmap) {
        // Integer division makes a bitmap smaller than 1 KB weigh 0.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }
}
