/*
 * Runs once for each ImageCache miss. doInBackground opens the asset, decodes it and caches it,
 * and onPostExecute then shows it on the main thread.
 */
package com.mivorio.dev650813.app801071;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset image off the main thread into the ImageCache, then shows it in the view if
 * the view's tag still holds the asset's path.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView view;
    private final String path;
    private final Resources resources;

    public ImageLoadTask(final ImageView view, final String path) {
        this.view = view;
        this.path = path;
        this.resources = view.getResources();
    }

    @Override
    protected BitmapDrawable doInBackground(final Void... params) {
        try (InputStream in = resources.getAssets().open(path)) {
            final Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode; nothing is cached and the view
            // keeps its current image.
            if (bitmap == null) {
                return null;
            }
            final BitmapDrawable image = new BitmapDrawable(resources, bitmap);
            // The image is cached even when the view has moved on, so the next request for this
            // path is a hit.
            ImageCache.getInstance(view.getContext()).put(path, image);
            return image;
        } catch (final IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(final BitmapDrawable image) {
        // A failed load is skipped, and so is a view whose tag was cleared or now holds another
        // path. Clearing the tag marks the load as done.
        if (image != null && path.equals(view.getTag())) {
            view.setImageDrawable(image);
            view.setTag(null);
        }
    }
}
