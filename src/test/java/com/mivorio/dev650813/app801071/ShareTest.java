/*
 * Checks photo sharing. The grid's context menu, and the pager's menu and context menu, each start
 * a chooser wrapping an image/jpeg send whose stream is a content URI of the asset provider. That
 * URI is then queried and opened like any content URI: the stream and typed-descriptor opens must
 * both return the asset's exact bytes, and the metadata row gives name, size and type. A missing
 * asset still yields a row with a name but no size column, and opening it fails.
 */
package com.mivorio.dev650813.app801071;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Asset folder holding photo1.jpg to photo4.jpg, numbered from 1 while grid positions start at
     * 0.
     */
    private static final String PHOTOS = "Gallery152819/gallery_801071_650813_152819/";

    private static byte[] read(final InputStream in) throws IOException {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    /** The stream that a share chooser hands on, after checking that it wraps an image/jpeg send. */
    private static Uri sharedStream(final Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void gridSharesThePhotoThroughTheAssetProvider() throws Exception {
        final Gallery152819 grid = Robolectric.buildActivity(Gallery152819.class).setup().get();
        final RecyclerView recycler = grid.findViewById(R.id.recycler);
        // Grid position 1 maps to photo2.jpg.
        grid.onContextItemSelected(TestHost.contextMenuItem(recycler.findViewHolderForAdapterPosition(1).itemView, R.string.photo_context_menu_share));

        final Uri stream = sharedStream(shadowOf(grid).getNextStartedActivity());
        // The asset path follows the provider's authority unchanged.
        assertEquals("content://com.mivorio.dev650813.app801071.provider.FileAssetProvider/" + PHOTOS + "photo2.jpg", stream.toString());
        final ContentResolver resolver = grid.getContentResolver();
        final byte[] photo = read(grid.getAssets().open(PHOTOS + "photo2.jpg"));
        assertArrayEquals(photo, read(resolver.openInputStream(stream)));
        // The typed-descriptor route must give the same bytes as the plain stream.
        assertArrayEquals(photo, read(resolver.openTypedAssetFileDescriptor(stream, "image/*", null).createInputStream()));
        assertEquals("image/jpeg", resolver.getType(stream));
        try (Cursor cursor = resolver.query(stream, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("photo2.jpg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
            assertEquals(photo.length, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
        }
    }

    @Test
    public void pagerSharesThePhotoShown() {
        final Gallery152819_Content pager = Robolectric.buildActivity(Gallery152819_Content.class,
                new Intent().putExtra("index_position", 3)).setup().get();
        shadowOf(pager).clickMenuItem(R.id.share);
        // getPath starts with a slash, which substring(1) drops before comparing with the asset
        // path. index_position 3 shows photo4.jpg.
        assertEquals(PHOTOS + "photo4.jpg", sharedStream(shadowOf(pager).getNextStartedActivity()).getPath().substring(1));

        // A long press on the shown photo must share the same file as the menu item.
        pager.onContextItemSelected(TestHost.contextMenuItem(pager.findViewById(R.id.photo), R.string.photo_context_menu_share));
        assertEquals(PHOTOS + "photo4.jpg", sharedStream(shadowOf(pager).getNextStartedActivity()).getPath().substring(1));
    }

    @Test
    public void missingAssetHasNoSizeAndCannotBeOpened() {
        final ContentResolver resolver = Robolectric.buildActivity(Home.class).get().getContentResolver();
        final Uri missing = Uri.parse("content://com.mivorio.dev650813.app801071.provider.FileAssetProvider/" + PHOTOS + "none.jpg");
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            // getColumnIndex gives -1 for an absent column, so an unknown size is left out of the
            // row rather than reported as zero.
            assertEquals(-1, cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
            cursor.moveToFirst();
            assertEquals("none.jpg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
        }
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (final FileNotFoundException expected) {
            // The failure is a FileNotFoundException whose message names the URI.
            assertEquals("Unable to open " + missing, expected.getMessage());
        }
    }
}
