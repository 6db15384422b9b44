/*
 * Keeps decoded images, keyed by asset path, in one process-wide LruCache. On a miss it starts the
 * caller's ImageLoadTask, which decodes the image and puts it back here, so later calls hit.
 */
package com.mivorio.dev650813.app801071;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * One memory cache of decoded asset images for the whole app, sized to an eighth of the heap.
 */
public final class ImageCache {
    private static ImageCache instance;
    private final LruCache<String, BitmapDrawable> cache;

    private ImageCache() {
        // The limit is in bytes because sizeOf returns each bitmap's byte count. A 256 MB heap
        // gives a 32 MB cache, and a 1000x800 ARGB_8888 bitmap counts as 3,200,000 bytes.
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(final String key, final BitmapDrawable value) {
                return value.getBitmap().getByteCount();
            }
        };
    }

    /**
     * Synchronized so that two threads asking at the same moment still get one instance.
     */
    public static synchronized ImageCache getInstance(final Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Returns the cached image of path, or null after starting task, which loads it into the
     * cache.
     */
    public BitmapDrawable getBitmap(final String path, final ImageLoadTask task) {
        final BitmapDrawable cached = cache.get(path);
        if (cached == null && task != null) {
            // Uses the parallel pool instead of AsyncTask's serial default, so several images
            // decode at once.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return cached;
    }

    void put(final String path, final BitmapDrawable image) {
        cache.put(path, image);
    }
}
