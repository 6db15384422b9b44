/*
 * Shows the photos of one asset folder as a grid of square thumbnails, and lets the user open a
 * photo, set it as the wallpaper or share it. A tap passes the adapter position to openDetail,
 * which starts a detail activity. A long press opens a context menu whose item id is that
 * position; onContextItemSelected uses the id to share the asset or to set it as the wallpaper.
 * Setting a wallpaper may first wait for a storage permission request. It then writes the image
 * directly through WallpaperManager, or copies the asset to a public Pictures folder and offers it
 * to other apps. The wallpaperPending flag is shared with a broadcast receiver that reports
 * success once the wallpaper changes.
 */
package com.mivorio.dev650813.app801071;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery152819 extends MivorioActivity implements OnPhotoClickListener {
    /**
     * Computed once when the class loads and shared by every instance. It controls whether the
     * wallpaper menu entry is added and whether setAsWallpaper and the menu handler do anything.
     */
    private static boolean sWallpaperSupported = !MivorioUtils.isWallpaperDisabled();

    /**
     * Never changed in the code shown, so the share entry is always offered.
     */
    private static boolean sShareEnabled = true;
    

    /**
     * Shared by all instances and used only by isParentReachable.
     */
    private static MivorioActivity.StyleChecker styleChecker = new MivorioActivity.StyleChecker();
    
    /**
     * Set to 2 just before the permission flow starts. The rationale dialog passes it to
     * requestPermissions, and onRequestPermissionsResult matches the same value.
     */
    int permissionRequestCode;

    /**
     * Holds the adapter position while the permission request is pending, because
     * onRequestPermissionsResult has no other way to know which photo to apply.
     */
    private int pendingItemId;
    
    /**
     * -1 means the config id is not resolved yet; onCreate resolves it only in that case.
     */
    int configId = -1;
    
    // Set before a wallpaper is applied with setStream(); the receiver then reports success and clears it.
    private boolean wallpaperPending = false;
    /**
     * The same instance has to be passed to registerReceiver in onCreate and to unregisterReceiver
     * in onDestroy; a new instance would not be found when unregistering.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    protected RecyclerView recyclerView;

    protected RecyclerView.LayoutManager layoutManager;

    PhotoAdapter photoAdapter;

    private int thumbnailSize;
    private int columnCount;
    private int layoutType;

    {
        thumbnailSize = 0;
        columnCount = 0;
        // onCreate reads this value: 1 builds a GridLayoutManager and adds spacing, while 0 or any
        // other value gives a plain vertical list.
        layoutType = 1; // grid layout
    }

    /**
     * Produces one cell per entry of a string array resource. Each cell is square, with the side
     * size given by the activity, and its image is loaded through the shared ImageCache.
     */
    public static final class PhotoAdapter
            extends RecyclerView.Adapter {

        /**
         * Forwards taps to the OnPhotoClickListener and builds the context menu for its cell,
         * using its current adapter position.
         */
        public static final class PhotoViewHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            
            private OnPhotoClickListener clickListener;
            ImageView thumbnail = null;

            /**
             * The context menu listener is registered only when at least one of the two entries
             * can be added, so a long press never opens a menu with only a header.
             */
            public PhotoViewHolder(View itemView, int thumbnailWidth, OnPhotoClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                if (sWallpaperSupported || sShareEnabled)
                    itemView.setOnCreateContextMenuListener(this);

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Using the same value for width and height makes the thumbnail square. With
                    // thumbnailWidth 360 the image view is 360 by 360.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailWidth, thumbnailWidth));
                }
            }

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is
                    // not bound to an item; that value is passed on as it is.
                    int pos = getAdapterPosition();
                    clickListener.openDetail(pos);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the item id of each menu entry. The group ids 1 and 3 tell
                // onContextItemSelected which action was chosen.
                final int id = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (sWallpaperSupported)
                    menu.add(1, id, 0, R.string.photo_context_menu_wallpaper);
                if (sShareEnabled)
                    menu.add(3, id, 0, R.string.photo_context_menu_share);
            }
        } // PhotoViewHolder

        private ImageCache imageCache = null;
        /**
         * Names the files shown as thumbnails. getPhotoPath reads the positions of this adapter as
         * indexes into R.array.Gallery152819_photo_files, so the two arrays are matched by
         * position.
         */
        int photoArrayResId = R.array.Gallery152819_photo_index_files;
        String[] photoFiles;
        Resources resources;
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private OnPhotoClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, OnPhotoClickListener clickListener) {
            this.inflater  = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            // Read once in the constructor, so getItemCount stays fixed for the life of the
            // adapter.
            photoFiles = resources.getStringArray(photoArrayResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // Each holder gets the same square size and the activity as its click listener.
            return new PhotoViewHolder(itemView, thumbnailSize, clickListener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder pvh = (PhotoViewHolder) holder;
            if (pvh != null && pvh.thumbnail != null) {
                // The asset path is the folder path joined with the file name. For a file name
                // "a.jpg" this gives "Gallery152819/gallery_801071_650813_152819/a.jpg".
                String photoPath = "Gallery152819" + "/" + "gallery_801071_650813_152819" + "/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(pvh.thumbnail, photoPath);
                // The view is tagged with the path it is waiting for before the cache is asked, so
                // the tag is already in place when the task is handed over.
                pvh.thumbnail.setTag(photoPath);
                // On a hit the cache returns the drawable and it is set right away. On a miss it
                // returns null, and this method sets no image, leaving the work to the
                // ImageLoadTask it passed in.
                BitmapDrawable cachedImage = imageCache.getBitmap(photoPath, task);
                if (cachedImage != null) {
                    pvh.thumbnail.setImageDrawable(cachedImage);
                    pvh.thumbnail.setTag(null); // clear the path tag to indicate that the image is set
                }
            }
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }
    } // PhotoAdapter

    private Uri buildWallpaperUri(int position, boolean asWallpaper) {
        String photoPath = getPhotoPath(position);
        if (photoPath == "")
            return null;
		Uri assetUri = Uri.parse(photoPath);
		if (assetUri == null)
            return null;
        String assetFileName = assetUri.getLastPathSegment();
        // The asset name must contain a dot. The extension is taken from the last dot and keeps
        // the dot, so "pic.png" gives ".png".
        String ext = assetFileName.substring( assetFileName.lastIndexOf("."));

        String name = "image";
        String suffix = ".jpg"; // Assuming file type when we don't have it.
        // For a wallpaper the base name is fixed. For example, "pic.png" is saved as
        // "wallpaper.png", or as "wallpaper1.png" if that file already exists.
        if (asWallpaper) {
            // Use the name "wallpaper" with the asset's extension
            name = "wallpaper";
            if (assetFileName != null && !"".equals(assetFileName)) {
                suffix = assetFileName.substring( assetFileName.lastIndexOf("."));
            } else {
                suffix = ".jpg";
            }
        } else {
            // Keep original names
            if (assetFileName != null && !"".equals(assetFileName)) {
                name = assetFileName;
                suffix = ext;
            } else {
                name = "image";
                suffix = ".jpg";
            }
        }

        // Build output filename
        String parent = null;
        File outputDir = null;
        final String folder = "Fromis_9 Wallpapers HD";
        // getExternalStoragePublicDirectory exists only from API 8 (FROYO). Older devices build
        // the same Pictures path by hand from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            outputDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), File.separator + folder);
        else
            outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                    + File.separator + folder);

        // The result of mkdirs is not checked. If the folder cannot be created, opening the output
        // file later throws an IOException, which the catch below handles.
        if (!outputDir.exists())
            outputDir.mkdirs();

        parent = outputDir.getAbsolutePath();		
        String outputName = null;
        if (parent != null) {
            // The Uri string that comes back already has a name that was free when it was checked,
            // so an existing wallpaper copy is never overwritten.
            outputName = uniqueFileUrl(parent, name, suffix);
        }

        Uri outputUri = null;
        File outputFile = null;
        if (outputName != null) {
            outputUri = Uri.parse(outputName);
			if (outputUri != null)
            	outputFile = new File(outputUri.getPath());
        }
        if (outputFile != null) {
            try {
                // AssetManager.openFd() works only for assets stored uncompressed in the package.
                // Otherwise it throws an IOException: the partial copy is removed, the failure is
                // shown and null is returned.
                AssetFileDescriptor fd = this.getResources().getAssets().openFd(photoPath);
                copyAssetToFile(fd, outputFile);
                // Make image visible in file system browsers and photo viewers.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
                // The broadcast is sent only after the copy has finished, so the scanner reads a
                // complete file.
                this.sendBroadcast(mediaScanIntent);
                return outputUri;
            } catch (IOException e) {
                e.printStackTrace();
                outputFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return null;
            }
        }
        // Reached only when no output file could be formed; outputUri is then null.
        return outputUri;
    }

	// Returns a file:// URL in dirName for name + suffix, numbering the name until no such file exists.
    private static String uniqueFileUrl(String dirName, String name, String suffix) {
        String result = name + suffix;
        File f = new File(dirName, result);
        // The counter grows until a free name is found. For name "wallpaper" and suffix ".jpg",
        // the names tried are wallpaper.jpg, then wallpaper1.jpg, then wallpaper2.jpg, and so on.
        int i = 0;
        while (f.exists()) {
            i++;
            result = name + i + suffix;
            f = new File(dirName, result);
        }
        return "file://" + dirName + File.separator + result;
    }

    /**
     * Streams the asset into dest in blocks of 8192 bytes. Both streams are closed in finally,
     * whether the copy succeeds or fails. Any IOException is printed and then thrown again, so the
     * caller can delete the file.
     */
    private static void copyAssetToFile(AssetFileDescriptor source, File dest) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            int BUFFER_SIZE = 8192;
            byte[] buf = new byte[BUFFER_SIZE];
                bis = new BufferedInputStream(source.createInputStream());
                bos = new BufferedOutputStream(new FileOutputStream(dest));
            int bytesRead;
            // read returns -1 at the end of the stream. Only bytesRead bytes are written, so bytes
            // left in the buffer from an earlier, larger read are never copied.
            while ((bytesRead = bis.read(buf)) != -1) {
                bos.write(buf, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (bis != null)
                    bis.close();
                // Closing the buffered output stream flushes its last bytes, so the file is
                // complete only after this close succeeds.
                if (bos != null)
                    bos.close();
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * Looks up the file name at itemId in R.array.Gallery152819_photo_files and adds the asset
     * folder in front of it. An empty entry gives "". An itemId outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int itemId) {
        String photoPath = "";
        String[] photoPaths = getResources().getStringArray(R.array.Gallery152819_photo_files);
        String photoFileName = photoPaths[itemId];
        if (photoFileName != "")
            photoPath = "Gallery152819/gallery_801071_650813_152819" + "/" + photoFileName;
        return photoPath;
    }

    /**
     * Applies the photo at itemId by one of three routes. Before API 9, and when the helper
     * reports no attach-data support, the asset is streamed straight to WallpaperManager.
     * Otherwise a copy is offered through an ATTACH_DATA chooser, which falls back to the
     * wallpaper picker or to a direct stream.
     */
    private void setAsWallpaper(int itemId) {
        Uri wallpaperUri = null;

        if (sWallpaperSupported) {
            // Set Wallpaper by using the asset path and the WallpaperManager.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsAttachData())
            {
                // Use setStream() with input from the asset
                String photoPath = getPhotoPath(itemId);
                if (photoPath != "") {
                    try {
                        // The flag is set before setStream so that the WALLPAPER_CHANGED broadcast
                        // caused by this call shows the success toast. It is cleared on failure so
                        // that no false success is reported.
                        wallpaperPending = true;
                        InputStream is = this.getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(this).setStream(is);
                        is.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                // Try android.intent.action.ATTACH_DATA with URI.
                // If no activity handles it then use setStream() with input from the asset.
                String photoPath = getPhotoPath(itemId);
                if (photoPath != "") {
                    // sWallpaperSupported is true inside this branch, so the copy is always given
                    // the "wallpaper" base name.
                    wallpaperUri = buildWallpaperUri(itemId, sWallpaperSupported);
                    // buildWallpaperUri has already shown the failure toast and deleted any
                    // partial file, so there is nothing more to do here.
                    if (wallpaperUri == null)
                        return;
                    // Look up the copied wallpaper in the Media Store (or add it) to get
                    // the media database URI to send with the Intent.
                    File wallpaperFile = new File(wallpaperUri.getPath());
                    String wallpaperPath = wallpaperFile.getAbsolutePath();

                    Uri wallpaperStoreUri = null;
                    // Looks for an existing MediaStore row whose DATA column equals the absolute
                    // path of the copy, so that the same file is not added twice.
                    Cursor cursor = this.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.Media._ID },
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[] { wallpaperPath },
                            null);
                    // The row id is added to the external images Uri to give a content Uri for
                    // that row.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        wallpaperStoreUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else {
                        // When the scanner has not indexed the file yet, a row is inserted by
                        // hand, so other apps can still get a content Uri for it.
                        if (wallpaperFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, wallpaperPath);
                            wallpaperStoreUri =
                                    this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    // The cursor is closed in both cases, after its row id has been read.
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (wallpaperStoreUri != null) {
                        // ATTACH_DATA Intent with wallpaper MediaStore URI
                        final Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType(wallpaperStoreUri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        // Grant temporary read and write access to the URI
                        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        final Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));

                        // Starts the chooser in a new task, so the app picked there does not run
                        // in this activity's task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
						} catch (ActivityNotFoundException anfe) {
                            // No activity handles the chooser; fall back.
                            if (WallpaperHelper.hasWallpaperPicker()) {
                                WallpaperHelper.openWallpaperPicker(this);
                            } else {
                                try {
                                    if (photoPath != "") {
                                        try {
                                            // As in the older-API branch, the flag is set before
                                            // setStream and cleared on IOException.
                                            wallpaperPending = true;
                                            InputStream is = this.getResources().getAssets().open(photoPath);
                                            WallpaperManager.getInstance(this).setStream(is);
                                            is.close();

                                            getActivityTitleForAnalytics();
                                        } catch (IOException ioe) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                }
                            }
						}
                    }
                }                
      	    }
        }
    }


	@Override
	public void openDetail(int position) {
        try {
            final String className = "com.mivorio.dev650813.app801071.Gallery152819_Content";
            Class targetClass = Class.forName(className);

            Intent intent = new Intent(this, targetClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);

        } catch (ClassNotFoundException cnfe) {
            // No content activity available; ignore.
        } // catch
	} 

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery152819_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
		return (false);
	}

    /**
     * The parent is reachable only when the current style passes the "material" check.
     */
    @Override
    protected boolean isParentReachable() {
        return (styleChecker.hasStyle(this, "material"));
    }

    @Override
    protected boolean isToolbarEnabled() {
        return (true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // Item ids are adapter positions set in onCreateContextMenu. The check excludes
        // RecyclerView.NO_POSITION, which is returned for a holder that is not bound.
        if (id != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1: // set wallpaper
                {
                    if (sWallpaperSupported) {
                        // The request code and the position are stored before any request, because
                        // the permission result arrives later in a separate callback.
                        permissionRequestCode = 2;
                        this.pendingItemId = id;
                        // Storage permission is needed to copy the wallpaper file.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // When the system asks for an explanation, the request is made only
                            // after the user presses OK; Cancel ends the flow and applies nothing.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String msg = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface d, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                String[] perms = new String[1];
                                                perms[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                                                // The result arrives in onRequestPermissionsResult().
                                                ActivityCompat.requestPermissions(Gallery152819.this,
                                                        perms,
													 permissionRequestCode);
                                                break;
                                            default: {
                                                break;
                                            }
                                        } // switch
                                    } // onClick
                                }; // listener
                                new AlertDialog.Builder(Gallery152819.this)
                                        .setMessage(msg)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(Gallery152819.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											2);
                            }
                        } else {
                            // With the permission already granted, the wallpaper is applied at
                            // once and no callback is used.
                            setAsWallpaper(id);
                        }
                    }
                }
                break;
                // onCreateContextMenu never adds entries in this group, so this case only returns
                // true.
                case 2:
                    break;
                case 3: // share
                {
                    Intent intent = null;
                    if (sShareEnabled) {
                        intent = new Intent(Intent.ACTION_SEND);
                        // The MIME type is always image/jpeg, whatever the file's extension.
                        intent.setType("image/jpeg");
                        String photoPath = this.getPhotoPath(id);
                        if (photoPath != "") {
                            // The file provider serves asset files.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev650813.app801071.provider.FileAssetProvider/" + photoPath));
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        } else {
                            // With an empty path no intent is started, and the item is still
                            // reported as handled.
                            intent = null;
                        }
                    }
                    if (intent != null)
                        startActivity(intent);
                }
                break;
                default:
                    result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers the wallpaper receiver, resolves the config id, sets the title, and builds the
        // grid before adding the ad banner.
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so success toasts can appear for the
        // whole life of the activity.
        this.registerReceiver(this.wallpaperReceiver, filter);

        if (configId == -1)
            configId = AppConfig.getResolvedId(this);

        setToolbarTitle(R.string.Gallery152819_activity_title);

        // --- Contents related ---
        // Lookup the recyclerview in activity layout
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            // Determine thumbnail size
            int thumbSize = 0;
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The starting size is one third of the shorter side. Columns are then rounded up, and
            // the size is recomputed so that the columns fill the width. For example, width 1000
            // and height 1400 give min(333, 466) = 333, then 1000 / 333 = 3 columns; because 3 <
            // 3.003 this becomes 4, and the size becomes 1000 / 4 = 250.
            thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            int columns = display.getWidth() / thumbSize;
            if (columns < (double)display.getWidth() / thumbSize) {
                columns++;
            }
            thumbSize = display.getWidth() / columns;
            columnCount = columns;
            // The adapter is given this size for every cell; columnCount is stored but not read by
            // the code shown.
            thumbnailSize = thumbSize;
            // Use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView.
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 1: // Grid
                    layoutManager = new GridLayoutManager(this, columns);
                    break;
                case 0: // List
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);

            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutType == 1) {
                // Add item decoration to add padding around and between items in grid.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(photoAdapter);
        }
// --- Contents related ---

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // The banner is added whether or not the recycler was found.
        AdHelper.addBanner(this, adLayout, AdSettings.Direction.UP);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered, so it is not left attached after the
        // activity is destroyed.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsWallpaper(pendingItemId);
                }
            } break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        } // switch
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // The layout has to contain R.id.recycler; if it does not, onCreate skips the whole grid
        // setup.
        setContentView(R.layout.photo_index_main);
    }

	/**
	 * An inner class, so it reads and clears the activity's wallpaperPending flag. It reacts to
	 * every WALLPAPER_CHANGED broadcast, but shows a toast only while the flag is set, and then
	 * only once, because it clears the flag afterwards.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
			}
		}	
	}
}
