/*
 * Shows a swipeable pager of bundled photos, taking file names, titles and captions from three
 * parallel string arrays, and offers sharing, set-as-wallpaper and a caption toggle through the
 * options and context menus. PhotoPagerAdapter builds one PhotoViewerFragment per page and keeps
 * weak references to the live ones, so the shared captionsVisible flag can be pushed to them.
 * Setting a wallpaper starts in requestWallpaperPermission and goes on to setWallpaper.
 * setWallpaper copies the asset to public storage with prepareWallpaperUri, gets a media store Uri
 * for the copy and hands it to a chooser, falling back to WallpaperManager. wallpaperPending links
 * a direct WallpaperManager set to the toast that WallpaperSetReceiver shows when the system
 * broadcasts the change.
 */
package com.mivorio.dev650813.app801071;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery152819_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    
    /**
     * Shared by every instance of this activity; only isParentReachable uses it, to test the theme
     * for the material style.
     */
    private static MivorioActivity.StyleChecker styleChecker = new MivorioActivity.StyleChecker();

    PhotoViewPager pager;
    int selectedIndex = -1;
    PhotoPagerAdapter pagerAdapter;
    /**
     * When true, onCreate opens the pager at the index_position extra of the launching intent.
     */
    private boolean useIndexExtra = true;

    /**
     * When MivorioUtils reports wallpapers as unsupported, the wallpaper actions are left out of
     * both the options menu and the context menu.
     */
    private boolean wallpaperEnabled = ! MivorioUtils.isWallpaperDisabled();
    /**
     * Gates the share entries in both menus and the intent built by createShareIntent.
     */
    private boolean shareEnabled = true;
    /**
     * Set to 2 by requestWallpaperPermission before the rationale dialog reads it, so that
     * onRequestPermissionsResult sees the same code as the direct request.
     */
    private int permissionRequestCode;
    /**
     * Caption state used when no saved state exists; when false, the captions toggle is removed
     * from the options menu.
     */
    private boolean captionsDefault = true;
    /**
     * Registered in onCreate and unregistered in onDestroy; it reacts only while wallpaperPending
     * is set.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager call and cleared on failure or by the receiver, so
     * the success toast appears only for wallpapers set on that direct path and not after the
     * chooser route.
     */
    private boolean wallpaperPending = false;
    /**
     * Current caption state, restored from the CaptionState bundle key and given to each fragment
     * when it is created, scrolled to or toggled.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Obtained in onCreate and passed to every page fragment, so all pages share one cache.
     */
    private ImageCache imageCache = null;
    
    /**
     * Pager adapter over the photo file array that also records a weak reference per position, so
     * the activity can reach live pages without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. Entries are cleared, not removed, when a page is destroyed, so a
         * lookup can return a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One page per entry in the file array; getItem indexes the title and caption arrays
            // by the same position, so they must be at least as long.
            return getResources().getStringArray(R.array.Gallery152819_photo_files).length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Only the referent is dropped; the key stays until instantiateItem replaces it.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public Fragment getItem(int position) {
            Resources res = getResources();
            if (res != null) {
                String[] files = res.getStringArray(R.array.Gallery152819_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery152819_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery152819_photo_captions);

                if (files != null && titles != null && captions != null) {
                    // The asset path is a fixed gallery folder plus the file name, the same form
                    // getPhotoPath builds for sharing and wallpapers.
                    String path = "Gallery152819/gallery_801071_650813_152819/" + files[position];

                    // The fragment receives the caption state current at creation time; later
                    // toggles reach it through setCaptionsVisible.
                    return PhotoViewerFragment.newInstance(path, titles[position], captions[position], captionsVisible, imageCache);
                }
            }
            // Reached only when the resources or one of the arrays are missing.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment already attached for this position when there is
            // one, so updateFragment can call this on every scroll without creating duplicates.
            Object o = super.instantiateItem(container, position);
            if (o != null) {

                // Every fragment made by getItem is a PhotoViewerFragment, so the cast holds for
                // pages built by this adapter.
                PhotoViewerFragment f = (PhotoViewerFragment) o;

                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }

                // Replaces any older reference for this position with the fragment attached now.
                fragmentRefs.put(position, new WeakReference<Fragment>(f));
            }
            return o;
        }
    }

    /**
     * Copies the photo asset at index to a new file in the public pictures folder, asks the media
     * scanner to index it and returns a file Uri for the copy. It returns null when the index has
     * no path or the copy fails. asWallpaper selects the naming shown below; setWallpaper passes
     * wallpaperEnabled for it.
     */
    private Uri prepareWallpaperUri(int index, boolean asWallpaper) {
        File f = null;
        Uri imageFileUri = null;
        String path = getPhotoPath(index);
        if (path != "") {
            Uri uri = Uri.parse(path);
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                // Keeps the extension together with its dot, e.g. .jpg from photo.jpg.
                String suffix = fileName.substring(fileName.lastIndexOf("."));
                String pictureName = fileName;
                // With asWallpaper set, the copy is named "wallpaper" plus the original
                // extension, e.g. wallpaper.jpg, or wallpaper1.jpg if that is taken. Otherwise the
                // asset's own file name is kept.
                if (asWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        suffix = fileName.substring(fileName.lastIndexOf("."));
                        pictureName = "wallpaper";
                    } else {
                        pictureName = "wallpaper";
                        suffix = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    pictureName = "image";
                    suffix = ".jpg";
                }
                // Copy the asset to a file in the public pictures directory
                File picturesDir = null;
                // From API 8 the public pictures directory is used; older versions build a folder
                // of the same name under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Fromis_9 Wallpapers HD");
                } else {
                    picturesDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Fromis_9 Wallpapers HD");
                }
                // The mkdirs result is not checked. If the folder is missing, the copy throws and
                // the failure is handled below.
                if (! picturesDir.exists()) {
                    picturesDir.mkdirs();
                }

                String picturePath = picturesDir.getAbsolutePath();
                String imageFileUrl = null;
                if (picturePath != null) {
                    // uniqueFileUrl picks a name that does not exist yet, so earlier copies are
                    // never overwritten.
                    imageFileUrl = uniqueFileUrl(picturePath, pictureName, suffix);
                }
                if (imageFileUrl != null) {
                    imageFileUri = Uri.parse(imageFileUrl);
                    if (imageFileUri != null) {
                        f = new File(imageFileUri.getPath());
                    }
                }
                if (f != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package;
                        // otherwise it throws an IOException, which the catch below handles.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(path);
                        Gallery152819_Content.copyAsset(afd, f);
                        // The scan lets the media store index the new file, which setWallpaper
                        // then looks up by its path.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                imageFileUri);
                        sendBroadcast(scanIntent);
                        
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partial copy is removed and not offered as a wallpaper.
                        f.delete();
                        imageFileUri = null;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return imageFileUri;
    }

    private static String uniqueFileUrl(String path, String fileName, String suffix) {
        String fileNameWithSuffix = fileName + suffix;
        File findFile = new File(path, fileNameWithSuffix);
        int count = 0;
        while (findFile.exists()) {
            count++;
            fileNameWithSuffix = fileName + count + suffix;
            findFile = new File(path, fileNameWithSuffix);
        }
        return "file://" + path + File.separator + fileNameWithSuffix;
    }

    /**
     * Entry point of the wallpaper flow. With write-storage permission already granted, it sets
     * the current page at once. Otherwise it requests the permission, first through a rationale
     * dialog when the platform says one is due, and onRequestPermissionsResult continues after the
     * user answers.
     */
    private void requestWallpaperPermission() {
        permissionRequestCode = 2;

        // Should we show an explanation?
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user; the permission is requested
                // again once the user confirms.
                String msg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                // permissionRequestCode is 2 at this point, so the result reaches
                                // the same branch as the direct request.
                                ActivityCompat.requestPermissions(Gallery152819_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            case Dialog.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener);
                builder.create().show();

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
                // The onRequestPermissionsResult callback method is invoked once the user
                // responds to the permissions request.
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the wallpaper request. When permission is granted, the page showing at
            // that moment is set; on denial nothing happens and no message is shown.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, set the wallpaper.
                    setWallpaper(pager.getCurrentItem());

                }
                return;
            }

            default:
                // Codes other than 2 are passed to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Applies the current caption state to page position and the page after it. updateFragment
     * ignores an index past the last page.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // pager.activeView is reset on every selection, before the caption state is applied to the
        // newly selected page.
        pager.activeView = null;
        updateFragment(position, captionsVisible, false);
    }

    /**
     * Sets caption visibility on the page at index i, fetching or creating its fragment through
     * instantiateItem. Indexes outside 0 to count-1 are ignored, so onPageScrolled can pass
     * position + 1 on the last page. showAndDelay is passed through unchanged and is true only for
     * the captions menu toggle.
     */
    private void updateFragment(int i, boolean show, boolean showAndDelay) {
        if (i >= 0 && i < pagerAdapter.getCount()) {
            PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, i);
            if (f != null) {
                f.setCaptionsVisible(show, showAndDelay);
            }
        }
    }

    /**
     * Streams the asset into the file in 8 KB chunks until read returns -1, then closes both
     * streams in finally. Any IOException from copying or closing is logged and rethrown, so
     * prepareWallpaperUri can delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor afd, File file) throws IOException {
        final int BUFFER_SIZE = 8192;
        byte[] buffer = new byte[BUFFER_SIZE];
        InputStream inputStream = null;
        BufferedOutputStream fout = null;
        int count = 0;
        try {
            inputStream = new BufferedInputStream(afd.createInputStream());
            fout = new BufferedOutputStream(new FileOutputStream(file));
            while ((count = inputStream.read(buffer)) != -1) {
                fout.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Wraps an ACTION_SEND intent in a chooser. The stream is a content Uri under the app's file
     * asset provider authority followed by the asset path from getPhotoPath. Returns null when
     * sharing is disabled or the index has no photo path.
     */
    private Intent createShareIntent(int imageIndex) {
        Intent intent = null;
        if (this.shareEnabled) {
            intent = new Intent(Intent.ACTION_SEND);
            // The type is always JPEG, whatever the file's extension.
            intent.setType("image/jpeg");

            String path = getPhotoPath(imageIndex);
            if (path != "") {
                Uri imageUri = Uri.parse("content://com.mivorio.dev650813.app801071.provider.FileAssetProvider/" + path);
                if (imageUri != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                }
            } else {
                intent = null;
            }

            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }

        return intent;
    }

    /**
     * Maps a page index to the asset path used by the share and wallpaper code. An index outside
     * the file array yields an empty string, which callers treat as having no photo.
     */
    private String getPhotoPath(int index) {
        Resources res = getResources();
        String path = "";
        String[] files = res.getStringArray(R.array.Gallery152819_photo_files);
        if (index >= 0 && index < files.length) {
            if (files[index] != "") {
                path = "Gallery152819/gallery_801071_650813_152819/" + files[index];
            }
        }
        return path;
    }

    /**
     * Sets the photo at index as wallpaper and does nothing while wallpapers are disabled. On API
     * 9 and up, or when WallpaperHelper reports attach-data support, it copies the asset, gets a
     * media store Uri for the copy and offers it to apps handling ACTION_ATTACH_DATA. If no app
     * can take it, it opens the wallpaper picker or, failing that, streams the asset straight to
     * WallpaperManager. Other devices take that direct route at once.
     */
    private void setWallpaper(int index) {
        Uri wallpaperUri = null;
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsAttachData())
            {
                String path = getPhotoPath(index);
                if (path != "") {
                    wallpaperUri = prepareWallpaperUri(index, wallpaperEnabled);
                }
                if (wallpaperUri != null) {
                    // Find the copied file in the media store, or register it there
                    File resolvedWallpaper = new File(wallpaperUri.getPath());
                    String wallpaperPath = resolvedWallpaper.getAbsolutePath();
                    // Matches on the absolute path in the DATA column. The scan started in
                    // prepareWallpaperUri runs asynchronously, so the row may not exist yet, in
                    // which case it is inserted below.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{wallpaperPath}, null);
                    Uri toSetAs = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        // Builds a content Uri from the row id, e.g. id 42 gives the external
                        // images collection Uri ending in /42.
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        toSetAs = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (resolvedWallpaper.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, wallpaperPath);
                        toSetAs = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    // Stays null, and nothing is shown, when no row was found and the copy is
                    // missing, or when the insert returned null.
                    if (toSetAs != null) {
                        // Let the user pick the app that sets the image
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(toSetAs, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Lets the app picked in the chooser read and write the content Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent choosingIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        choosingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(choosingIntent);
                        } catch (android.content.ActivityNotFoundException ex) {
                            // ActivityNotFoundException means no app accepts the image, so the
                            // fallbacks run: the wallpaper picker if present, otherwise a direct
                            // set.
                            if (WallpaperHelper.hasWallpaperPicker()) {
                                WallpaperHelper.openWallpaperPicker(this);
                            } else {
                                try {
                                    if (path != "") {
                                        try {
                                            // Set the asset directly as wallpaper
                                            wallpaperPending = true;
                                            InputStream wallStream = getResources().getAssets().open(path);
                                            WallpaperManager.getInstance(this).setStream(wallStream);
                                            wallStream.close();
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            wallpaperPending = false;
                                            Toast.makeText(Gallery152819_Content.this,
                                                    R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                }
                            }
                        }
                    }
                }
            } else {
                // Devices below API 9 without attach-data support skip the copy and the chooser
                // and stream the asset directly.
                String path = getPhotoPath(index);
                if (path != "") {
                    try {
                        wallpaperPending = true;
                        InputStream wallStream = getResources().getAssets().open(path);
                        WallpaperManager.getInstance(this).setStream(wallStream);
                        wallStream.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Analytics uses the same title resource as the toolbar.
        return getString(R.string.Gallery152819_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        int res = super.getDetailOverridesResId();
        // Maps each unpinned detail style to its pinned counterpart; any other style is returned
        // unchanged.
        if (res == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            res = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (res == R.style.DetailOverrides_UnpinnedNoImage) {
            res = R.style.DetailOverrides_PinnedNoImage;
        }
        return res;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to the parent is offered only when the current theme has the material
        // style.
        return styleChecker.hasStyle(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        int index = pager.getCurrentItem();
        if (index != -1) {
            // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share.
            // Group 2 is consumed with no action, and any other group goes to the base class.
            switch (item.getGroupId()) {
                case 1:
                    // Do we have the permission ?
                    if (wallpaperEnabled) {
                        // The item is reported as handled even when wallpapers are disabled and
                        // nothing happens.
                        requestWallpaperPermission();
                    }
                    result = true;
                    break;

                case 2:
                    result = true;
                    break;

                case 3:
                    if (shareEnabled) {
                        Intent intent = createShareIntent(index);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    result = true;
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery152819_activity_title);

        if (savedInstanceState != null) {
            // Defaults to true when the key is missing; onRestoreInstanceState reads the same key
            // again later.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }
        imageCache = ImageCache.getInstance(this);
        IntentFilter homeScreenWallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The filter matches the system wallpaper-changed broadcast; the receiver is removed again
        // in onDestroy.
        registerReceiver(wallpaperReceiver, homeScreenWallpaperChangedFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // A 16 dp gap between pages, converted to pixels for the screen density, e.g. 32 px at
        // density 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // Opens at the index_position extra when one is given; the default of -1 keeps the first
        // page, and ViewPager clamps an index past the last page.
        if (useIndexExtra) {
            int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // The banner is added to contentAdLayout, which the layout set in setContentView must
        // contain.
        AdHelper.addBanner(this, contentAdLayout, AdSettings.Direction.UP);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids 1 and 3 are the values onContextItemSelected switches on; every item id is 0.
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {        
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // Removes the captions toggle and the wallpaper item when those features are off.
        if (menu != null) {
            if (! captionsDefault) {
                menu.removeItem(R.id.captions);
            } 
            if (! wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }       
        }

        if (shareEnabled) {
            // The share item is added in code rather than inflated, and is always shown as an
            // action with a share icon.
            MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                // Unlike the context menu, this path does not check wallpaperEnabled; the item is
                // removed from the menu when wallpapers are off.
                requestWallpaperPermission();
                result = true;
                break;

            case R.id.share:
                Intent intent = createShareIntent(pager.getCurrentItem());
                startActivity(intent);
                result = true;

                break;

            case R.id.captions:
                // Flips the shared state and applies it to the current page with the delay flag
                // set. Every other page still alive through its weak reference is then updated
                // without the delay, and pages created later get the new state from getItem.
                captionsVisible = ! captionsVisible;
                int current = pager.getCurrentItem();
                updateFragment(current, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    Fragment frag = null;
                    if (ref != null) {
                        frag = ref.get();
                    }
                    if (i != current && frag != null) {
                        PhotoViewerFragment pvf = (PhotoViewerFragment) frag;
                        pvf.setCaptionsVisible(captionsVisible, false);
                    }
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        if (savedInstanceState != null) {
            // Same key and default as in onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved so that onCreate and onRestoreInstanceState can restore the caption toggle
            // after the activity is recreated.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout must contain the pager and contentAdLayout ids that onCreate looks up.
        setContentView(R.layout.photo_main);
    }
    
    /**
     * Receives the system wallpaper-changed broadcast. It toasts at most once per direct set,
     * because the flag is cleared after the first broadcast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
