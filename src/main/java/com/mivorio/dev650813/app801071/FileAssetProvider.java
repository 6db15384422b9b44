/*
 * Read-only content provider that serves files packed in the app's assets, naming each asset by
 * the URI path without its leading slash. Both open methods return a descriptor from
 * AssetManager.openFd, and query describes the same asset in a one-row cursor. Every URI is typed
 * as image/jpeg. The insert, update and delete operations change nothing.
 */
package com.mivorio.dev650813.app801071;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate, which the platform runs before any other call on the provider.
     */
    private AssetManager assetManager;

    /**
     * Builds the not-found text from a string resource through the application singleton, with the
     * URI filled in.
     */
    private static String getErrorMessage(final Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException {
        final String loc = uri.getPath().substring(1);
        if (loc == null) {
            throw new FileNotFoundException(getErrorMessage(uri));
        } else try {
            return assetManager.openFd(loc);
        } catch (final IOException ex) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String mimeTypeFilter, final Bundle opts) throws FileNotFoundException {
        final String loc = uri.getPath().substring(1);
        if (loc == null) {
            throw new FileNotFoundException(getErrorMessage(uri));
        } else try {
            return assetManager.openFd(loc);
        } catch (final IOException ex) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        // Stays 0 when the asset cannot be opened, and then the SIZE column is left out of the
        // cursor.
        long len = 0;
        final String loc = uri.getPath().substring(1);
        if (loc != null) {
            try {
                AssetFileDescriptor afd = assetManager.openFd(loc);
                if (afd != null) {
                    len = afd.getLength();
                    // The descriptor is only needed for its length, so it is closed at once.
                    afd.close();
                }
            } catch (final IOException ex) {
            }
        }
        MatrixCursor cursor;
        if (len == 0) {
            String[] cols = new String[]{
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA
            };
            cursor = new MatrixCursor(cols);
        } else {
            String[] cols = new String[]{
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA
            };
            cursor = new MatrixCursor(cols);
        }
        if (len == 0) {
            // The last path segment fills both the display name and the data column, e.g. a.jpg.
            cursor.addRow(new Object[]{
                uri.getLastPathSegment(),
                "image/jpeg",
                uri.getLastPathSegment()
            });
        } else {
            cursor.addRow(new Object[]{
                uri.getLastPathSegment(),
                len,
                "image/jpeg",
                uri.getLastPathSegment()
            });
        }
        return cursor;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return 0;
    }
}
