/*
 * Tests setting a photo as wallpaper from the grid and the pager. The photo is copied into a
 * folder under the public Pictures directory, registered with the media store and offered through
 * a chooser of ACTION_ATTACH_DATA. When nothing resolves that, the app opens the wallpaper picker,
 * or streams the photo to WallpaperManager itself and reports the change with one toast. Storage
 * permission is asked for behind a rationale dialog, and a granted result resumes the pending
 * photo. PathMediaStore stands in for the media provider, and StreamedWallpaper captures the
 * streamed bytes.
 */
package com.mivorio.dev650813.app801071;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private static final String PHOTOS = "Gallery152819/gallery_801071_650813_152819/";
    private static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Where a copy with this name lands: a fixed folder under the public Pictures directory.
     */
    private static File copy(final String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Fromis_9 Wallpapers HD/" + name);
    }

    private byte[] photo(final String name) throws IOException {
        try (InputStream in = app.getAssets().open(PHOTOS + name)) {
            return in.readAllBytes();
        }
    }

    private static void chooseWallpaper(final Gallery152819 grid, final int position) {
        final View item = ((RecyclerView) grid.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
        grid.onContextItemSelected(TestHost.contextMenuItem(item, R.string.photo_context_menu_wallpaper));
    }

    /**
     * The media store of a host that lets apps register their files by path (Robolectric's own
     * refuses _data, as hosts that index shared files themselves do).
     */
    private static final class PathMediaStore extends ContentProvider {
        /**
         * Registered paths in order. A path's id is its index plus one, so ids start at 1.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] args, final String sort) {
            final MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID });
            // args[0] is taken as the path being looked up, so the app's query must pass the path
            // as its first selection argument. An unregistered path returns an empty cursor.
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[] { paths.indexOf(args[0]) + 1 });
            }
            return cursor;
        }

        @Override
        public Uri insert(final Uri uri, final ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // The new row's id is the list size after adding, which matches the index-plus-one
            // rule of query.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(final Uri uri) {
            return null;
        }

        @Override
        public int delete(final Uri uri, final String selection, final String[] args) {
            return 0;
        }

        @Override
        public int update(final Uri uri, final ContentValues values, final String selection, final String[] args) {
            return 0;
        }
    }

    private static Uri attachedData(final Activity activity) {
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        return attach.getData();
    }

    @Test
    public void gridCopiesThePhotoAndOffersToSetIt() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        final PathMediaStore mediaStore = new PathMediaStore();
        // Registering under the "media" authority replaces the media provider for the app's
        // content resolver.
        ShadowContentResolver.registerProviderInternal("media", mediaStore);
        // Because the first copy's path is registered in advance, the app finds it by query and
        // gets id 1 without inserting.
        mediaStore.paths.add(copy("wallpaper.jpg").getAbsolutePath());
        final Gallery152819 grid = Robolectric.buildActivity(Gallery152819.class).setup().get();

        chooseWallpaper(grid, 0);

        // Position 0 copies photo1.jpg to wallpaper.jpg.
        assertArrayEquals(photo("photo1.jpg"), Files.readAllBytes(copy("wallpaper.jpg").toPath()));
        assertEquals(Uri.parse("content://media/external/images/media/1"), attachedData(grid));

        // wallpaper.jpg now exists, so position 2's photo3.jpg goes to wallpaper1.jpg. That path
        // is new to the store, so it is inserted as the second path with id 2.
        chooseWallpaper(grid, 2);
        assertArrayEquals(photo("photo3.jpg"), Files.readAllBytes(copy("wallpaper1.jpg").toPath()));
        assertEquals(copy("wallpaper1.jpg").getAbsolutePath(), mediaStore.paths.get(1));
        assertEquals(Uri.parse("content://media/external/images/media/2"), attachedData(grid));
    }

    @Test
    public void permissionIsAskedForBehindTheRationaleAndItsResultContinues() throws Exception {
        ShadowContentResolver.registerProviderInternal("media", new PathMediaStore());
        final Gallery152819 grid = Robolectric.buildActivity(Gallery152819.class).setup().get();
        // Storage is not granted here, and the rationale flag makes the app show its dialog before
        // asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);

        chooseWallpaper(grid, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining the rationale must not request the permission.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(grid).getLastRequestedPermission());
        chooseWallpaper(grid, 1);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting it requests storage with request code 2.
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);

        // A denied result and an empty result both leave no copy behind.
        grid.onRequestPermissionsResult(2, STORAGE, new int[] { PackageManager.PERMISSION_DENIED });
        grid.onRequestPermissionsResult(2, STORAGE, new int[0]);
        assertFalse(copy("wallpaper.jpg").exists());
        shadowOf(app).grantPermissions(STORAGE);
        // A granted result resumes the choice made before the request, position 1, so photo2.jpg
        // is copied.
        grid.onRequestPermissionsResult(2, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
        assertArrayEquals(photo("photo2.jpg"), Files.readAllBytes(copy("wallpaper.jpg").toPath()));

        // The pager asks without a rationale when none is due, and sets the photo it shows.
        shadowOf(app).denyPermissions(STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        final Gallery152819_Content pager = Robolectric.buildActivity(Gallery152819_Content.class,
                new Intent().putExtra("index_position", 3)).setup().get();
        shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(2, shadowOf(pager).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(STORAGE);
        pager.onRequestPermissionsResult(2, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
        assertArrayEquals(photo("photo4.jpg"), Files.readAllBytes(copy("wallpaper1.jpg").toPath()));
    }

    /**
     * The host's wallpaper service, keeping the last wallpaper streamed to it (Robolectric's own
     * needs a class that SDK 35 lacks).
     */
    @Implements(WallpaperManager.class)
    public static class StreamedWallpaper {
        /**
         * Static, so the test can read what the last setStream received. Nothing here resets it
         * between tests.
         */
        static byte[] wallpaper;

        @Implementation
        protected int setStream(final InputStream data, final Rect visibleCropHint, final boolean allowBackup, final int which) throws IOException {
            wallpaper = data.readAllBytes();
            return 1;
        }
    }

    @Test
    @Config(shadows = StreamedWallpaper.class)
    public void withoutAChooserOrPickerThePhotoIsStreamedAndReportedOnce() throws Exception {
        ShadowContentResolver.registerProviderInternal("media", new PathMediaStore());
        shadowOf(app).grantPermissions(STORAGE);
        // checkActivities is on and no activities are registered, so neither the attach chooser
        // nor the picker resolves, and the app streams the photo itself.
        shadowOf(app).checkActivities(true);
        final Gallery152819 grid = Robolectric.buildActivity(Gallery152819.class).setup().get();

        chooseWallpaper(grid, 3);
        assertArrayEquals(photo("photo4.jpg"), StreamedWallpaper.wallpaper);
        // No toast appears at streaming time; the success toast waits for the wallpaper-changed
        // broadcast.
        assertEquals(0, ShadowToast.shownToastCount());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two broadcasts give one toast, so one set is reported once.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAChooserTheWallpaperPickerOpens() {
        ShadowContentResolver.registerProviderInternal("media", new PathMediaStore());
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        final ComponentName picker = new ComponentName("org.example.wallpapers", "org.example.wallpapers.Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        final IntentFilter setWallpaper = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
        // A picker registered for ACTION_SET_WALLPAPER lets that intent resolve while the attach
        // chooser still does not.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, setWallpaper);
        final Gallery152819_Content pager = Robolectric.buildActivity(Gallery152819_Content.class).setup().get();

        pager.onContextItemSelected(TestHost.contextMenuItem(pager.findViewById(R.id.photo), R.string.photo_context_menu_wallpaper));
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(pager).getNextStartedActivity().getAction());

        // Only a wallpaper that the app streams itself is reported.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
