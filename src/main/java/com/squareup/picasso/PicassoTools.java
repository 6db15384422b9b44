/*
 * Clears a Picasso instance's memory cache by reading its package-private cache field from inside
 * Picasso's package.
 */
package com.squareup.picasso;

/**
 * Reaches into Picasso's package for what its public API lacks.
 */
public final class PicassoTools {
    private PicassoTools() {
    }

    /** Empties Picasso's memory cache of decoded images. */
    public static void clearCache(final Picasso picasso) {
        picasso.cache.clear();
    }
}
