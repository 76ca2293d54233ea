/*
 * Shows the photos bundled in the app's assets as a grid of thumbnails, opens a detail screen when
 * one is tapped, and offers a long-press menu to set a photo as wallpaper or share it. Each
 * context menu entry carries its action as the group id and the adapter position as the item id,
 * and onContextItemSelected dispatches on both. Setting a wallpaper may first wait for storage
 * permission, with pendingPosition carrying the chosen photo across that request. It then either
 * streams the asset straight to WallpaperManager, or copies it to the Pictures folder, resolves a
 * MediaStore URI and offers an ATTACH_DATA chooser. wallpaperPending links a direct wallpaper
 * write to WallpaperReceiver, which is registered in onCreate and unregistered in onDestroy.
 */
package com.mivorio.dev518376.app560809;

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
import java.io.OutputStream;

/**
 * Implements IntListener so that each thumbnail holder can report a tapped position back through
 * onSelected.
 */
public class Gallery78960 extends MivorioActivity implements IntListener {

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to tell the wallpaper
     * request apart from requests the superclass handles.
     */
    private static final int PERMISSION_SET_WALLPAPER_REQUEST_CODE = 2;

    /**
     * Static, so it is computed once when the class loads and shared by every instance, including
     * the static ThumbnailHolder, which reads both flags when it decides whether to attach a
     * context menu.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    private static MivorioActivity.ThemeHelper parentHelper = new MivorioActivity.ThemeHelper();

    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it only in that case.
     */
    int themeId = -1;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    GalleryAdapter photoAdapter;
    /**
     * Read by the rationale dialog's listener, so it must be set before the dialog is shown.
     */
    int permissionRequestCode;
    /**
     * Adapter position saved before a permission request, so that onRequestPermissionsResult can
     * resume with the same photo after the asynchronous grant.
     */
    private int pendingPosition;
    private int pendingIndex = -1;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or when
     * WallpaperReceiver sees the change, so the success toast only appears for changes this
     * activity started.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * columnWidth and columnCount are derived from the display size in onCreate; layoutMode 1
     * selects a grid and 0, like any other value, a single-column list.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    private int layoutMode = 1;


    @Override
    protected boolean isParentReachable() {
        // Returns whatever the shared theme helper reports for the "material" theme on this
        // activity.
        return parentHelper.usesTheme(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery78960_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The holder added each menu entry with its adapter position as the item id, so this value
        // is the photo's index.
        int selectedIndex = item.getItemId();

        // Context menu items use the adapter position as their item id, so
        // RecyclerView.NO_POSITION, an unbound holder, has no photo and goes to the superclass.
        if (selectedIndex == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        // Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed
        // without any action.
        switch(item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Both the field and pendingPosition are filled before any permission check,
                    // because the grant can arrive later in a separate callback.
                    permissionRequestCode = PERMISSION_SET_WALLPAPER_REQUEST_CODE;
                    pendingPosition = selectedIndex;
                    // A result other than PERMISSION_GRANTED means storage access is still
                    // needed before copying the photo to the Pictures folder.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // True when the user has already denied the request once, so an
                        // explanation dialog is shown before asking again.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String permissionRequest = getString(R.string.file_save_permission_request);
                            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Both dialog buttons share this listener; only
                                    // BUTTON_POSITIVE goes on to request the permission.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery78960.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                    }

                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(permissionRequest)
                                    .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                        } else {
                            // With no rationale to show, the system dialog is requested at once,
                            // and the answer comes back in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_SET_WALLPAPER_REQUEST_CODE);
                        }
						} else {
                            // Permission is already held, so the wallpaper is set right away
                            // without a callback.
                            setAsWallpaper(pendingPosition);
                        }

						}
                        // The event is consumed even when wallpaperEnabled is false, so it does
                        // not reach the superclass.
                        return true;

                    case 2:
                        return true;

                    case 3:
                        if (shareEnabled) {
                            Intent shareIntent = null;
                            if (shareEnabled) {
                                // A single-item send intent typed as JPEG, with the image supplied
                                // as a content URI in EXTRA_STREAM.
                                Intent shareDataIntent = new Intent(Intent.ACTION_SEND);
                                shareDataIntent.setType("image/jpeg");
                                String imagePath = getPhotoPath(selectedIndex);
                                // An empty path means the photo_files entry for this position is
                                // empty, so no chooser is built and shareIntent stays null.
                                if (imagePath != "") {
                                    // The asset path is appended to the provider URI; for an entry
                                    // "p1.jpg" the URI ends in "/Gallery78960/gallery_0/p1.jpg",
                                    // which the provider is expected to map back to the asset.
                                    String uriString = "content://com.mivorio.dev518376.app560809.provider.FileAssetProvider/" + imagePath;
                                    shareDataIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriString));
                                    shareIntent = Intent.createChooser(shareDataIntent, getString(R.string.share_using));
                                }
                            }

                            // Null here means there was nothing to share, and the tap has no
                            // visible effect.
                            if (shareIntent != null) {
                                startActivity(shareIntent);
                            }
                        }

                        return true;

                    default:
                        return super.onContextItemSelected(item);
                }

                }

                @Override
                public void onCreate (Bundle savedInstanceState){
                super.onCreate(savedInstanceState);

                // Listens for system wallpaper changes so WallpaperReceiver can confirm a direct
                // write; the matching unregister is in onDestroy.
                IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
                this.registerReceiver(wallpaperReceiver, wallpaperFilter);

                if (this.themeId == -1) {
                this.themeId = ThemeResolver.resolve(this);
                }

                this.setToolbarTitle(R.string.Gallery78960_activity_title);
                this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
                if (this.recyclerView != null) {
                Display display =
                ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // Column width starts at a third of the shorter screen side; the count is then
                // rounded up and the width recomputed so the columns fill the width exactly. For
                // 1080x1920: min(360, 640) = 360, 1080 / 360 = 3 with no remainder, so width stays
                // 360. For 1000x1920: min(333, 640) = 333, 1000 / 333 = 3 but 3 < 3.003, so the
                // count becomes 4 and the width 1000 / 4 = 250.
                this.columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
                this.columnCount = (display.getWidth()) / columnWidth;
                if (this.columnCount < (double) display.getWidth() / this.columnWidth) {
                ++this.columnCount;
                }
                this.columnWidth = display.getWidth() / this.columnCount;
                // The item count never changes after creation, so RecyclerView may skip
                // remeasuring itself when items change.
                this.recyclerView.setHasFixedSize(true);
                switch (this.layoutMode) {
                case 0:
                this.layoutManager = new LinearLayoutManager(this);
                break;
                case 1:
                this.layoutManager = new GridLayoutManager(this, this.columnCount);
                break;
                default:
                this.layoutManager = new LinearLayoutManager(this);
                }

                    this.recyclerView.setLayoutManager(this.layoutManager);
                    // Passes the computed width so every thumbnail is a square of that side, and
                    // this activity as the tap listener.
                    this.photoAdapter = new GalleryAdapter(this, this.columnWidth, this);
                    if (this.layoutMode == 1) {
                        // Spacing between cells is only added in grid mode; the list layout gets
                        // none.
                        this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
                    }

                    this.recyclerView.setAdapter(this.photoAdapter);
                }

                // Loads the content banner into contentAdLayout; onDelayedAdLoad repeats the same
                // call.
                AdBannerLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdSettings.Position.CONTENT);
            }

            @Override
            public void onDelayedAdLoad () {
                super.onDelayedAdLoad();
                AdBannerLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdSettings.Position.CONTENT);
            }

            @Override
            protected boolean getHandleCustomWindowColor () {
                return false;
            }

            @Override
            protected void setContentView () {
                this.setContentView(R.layout.photo_index_main);
            }

            @Override
            protected boolean isToolbarEnabled () {
                return true;
            }

            @Override
            public boolean onCreateOptionsMenu (Menu menu){
                return super.onCreateOptionsMenu(menu);
            }

            @Override
            public void onBackPressed () {
                super.onBackPressed();
            }

            @Override
            public void onSelected (int index){
                try {
                    // The detail activity is looked up by name at run time; if that class cannot
                    // be found, the tap does nothing.
                    Class<?> detailActivityClass = Class.forName(
                            "com.mivorio.dev518376.app560809.Gallery78960_Content");
                    Intent intent = new Intent(this, detailActivityClass);
                    // If the detail activity is already in the back stack, the activities above it
                    // are cleared rather than a second copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The detail screen reads the tapped adapter position from the
                    // "index_position" extra.
                    intent.putExtra("index_position", index);
                    ActivityStarter.start(this, intent);
                } catch (ClassNotFoundException e) {
                }
            }

            // Copies the photo asset into the public Pictures folder and returns the new file's URI.
            private Uri copyPhotoToPictures ( int position, boolean isWallpaper){

            File fileDirectory = null;
                Uri fileUri = null;
                File pictureFile = null;
                // An empty path (an empty photo_files entry) skips everything, and the method
                // returns null.
                String assetPath = getPhotoPath(position);
                if (assetPath != "") {
                    Uri assetUri = Uri.parse(assetPath);
                    if (assetUri != null) {
                        String baseName;
                        String extension;

                        baseName = assetUri.getLastPathSegment();
                        // Takes the extension including its dot, so "p1.jpg" gives ".jpg".
                        extension = baseName.substring(baseName.lastIndexOf("."));

                        // Wallpaper copies are renamed to "wallpaper" with the original extension,
                        // so "p1.png" becomes "wallpaper.png"; other copies keep their asset name.
                        if (isWallpaper) {
                            if (baseName == null || "".equals(baseName)) {
                                baseName = "wallpaper";
                                extension = ".jpg";
                            } else {
                                extension = baseName.substring(baseName.lastIndexOf("."));
                                baseName = "wallpaper";
                            }
                        } else {
                            if (baseName == null || "".equals(baseName)) {
                                baseName = "image";
                                extension = ".jpg";
                            }
                        }

                        // getExternalStoragePublicDirectory first appeared in API 8; earlier
                        // versions build the same Pictures path by hand from the storage root.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                            fileDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                    File.separator + "Happy New Year 2021");
                        } else {
                            fileDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                                    + File.separator + "Happy New Year 2021");
                        }

                        // Creates the folder and any missing parents before the first copy.
                        if (!fileDirectory.exists()) {
                            fileDirectory.mkdirs();
                        }

                        String dirPath = fileDirectory.getAbsolutePath();
                        if (dirPath != null) {
                            dirPath = uniqueFilePath(dirPath, baseName, extension);
                        }

                        if (dirPath != null) {
                            fileUri = Uri.parse(dirPath);
                            if (fileUri != null) {
                                pictureFile = new File(fileUri.getPath());
                            }
                        }

                        if (pictureFile != null) {
                            try {
                                // openFd only works for assets stored uncompressed in the package.
                                // Otherwise it throws, and the IOException is caught below,
                                // where any partial file is removed and the failure shown.
                                copyAssetToFile(this.getResources().getAssets().openFd(assetPath), pictureFile);
                                // Asks the media scanner to index the new file so gallery apps and
                                // MediaStore can see it.
                                this.sendBroadcast(
                                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                fileUri));
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Removes the partly written file so a broken image is not left in
                                // the Pictures folder.
                                pictureFile.delete();
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                // The returned URI is set even if the copy failed, because it is assigned before
                // copying starts.
                return fileUri;
            }

            // Looks up the MediaStore entry for the file, inserting one if the file exists but is not indexed.
            private static Uri findOrInsertMediaUri (Context context, File imageFile){
            // Matches the MediaStore row by its "_data" column, which holds the absolute file
            // path.
            String imagePath = imageFile.getAbsolutePath();
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"_id"}, "_data=? ", new String[]{imagePath}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Only the first matching row is used, and its id is appended to the images
                    // content URI to form the item's URI.
                    int imageId = cursor.getInt(cursor.getColumnIndex("_id"));
                    cursor.close();
                    return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(imageId));
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // A file that exists but is not yet indexed is inserted with only its path; if
                    // the file does not exist, null is returned.
                    if (imageFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", imagePath);
                        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);
                    }
                    return null;
                }
            }

            @Override
            public void onStart () {
                super.onStart();
            }

            @Override
            public void onResume () {
                super.onResume();
            }

            @Override
            public void onPause () {
                super.onPause();
            }

            @Override
            public void onStop () {
                super.onStop();
            }

            @Override
            public void onDestroy () {
                super.onDestroy();
                // Pairs with the registration in onCreate so the receiver is not left registered
                // after the activity is destroyed.
                this.unregisterReceiver(wallpaperReceiver);
            }

            @Override
            public boolean onOptionsItemSelected (MenuItem item){
                return super.onOptionsItemSelected(item);
            }

        private String getPhotoPath(int selectedIndex) {
            // Indexes photo_files with an adapter position, while the adapter's items come from
            // photo_index_files, so the two arrays must keep the same length and order.
            String[] photoFiles = this.getResources().getStringArray(R.array.Gallery78960_photo_files);
            String filePath;
            if (!"".equals(photoFiles[selectedIndex])) {
                // For an entry "p1.jpg" this gives "Gallery78960/gallery_0/p1.jpg", the same path
                // scheme the adapter uses for thumbnails.
                filePath = "Gallery78960/gallery_0/" + photoFiles[selectedIndex];
            } else {
                filePath = "";
            }

            return filePath;
        }

        private void setAsWallpaper (int position){
        if (wallpaperEnabled) {
            // Writes the asset directly only below API 9, and only when WallpaperSupport does not
            // prefer a chooser; every other case goes through setPictureAs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
                String assetPath = getPhotoPath(position);
                if (assetPath != "") {
                    try {
                        // Set before the write so the ACTION_WALLPAPER_CHANGED broadcast it
                        // triggers shows the success toast.
                        wallpaperPending = true;
                        InputStream assetStream = this.getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(assetStream);
                        } finally {
                            // Closed in finally so the asset stream is released whether or not
                            // setStream throws.
                            assetStream.close();
                        }
                        // Two events are logged: one with the asset path and one without it.
                        Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
                        Analytics.logEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setPictureAs(position);
            }
        }
            }

            private void setPictureAs ( int position){
            if (wallpaperEnabled) {
                String assetPath = getPhotoPath(position);
                if (assetPath != "") {
                    // wallpaperEnabled is always true inside this guard, so the copy is always
                    // named "wallpaper" with the original extension.
                    Uri imageUri = copyPhotoToPictures(position, wallpaperEnabled);
                    // Turns the copied file into a MediaStore content URI, which other apps can
                    // open with the read grant.
                    Uri mediaUri = findOrInsertMediaUri(this, new File(imageUri.getPath()));
                    if (mediaUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(mediaUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The read and write grants let the chosen app open the image.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent,
                                this.getString(R.string.set_as_chooser_title));
                        // Required when the chooser is started from a context that is not an
                        // activity; here it also launches the chooser in a new task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Analytics.logEvent("Photo", "Set picture as", assetPath);
                        Analytics.logEvent("Photo", "Set picture as");

                        try {
                            this.startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // When no app handles ATTACH_DATA, WallpaperSupport's fallback is
                            // shown if it has one; otherwise the asset is written straight to
                            // WallpaperManager, as in setAsWallpaper.
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);
                            } else {
                                try {
                                    if (assetPath != "") {
                                        try {
                                            // Same pending flag as the direct path, so the
                                            // receiver confirms this write too.
                                            wallpaperPending = true;
                                            InputStream assetStream = this.getResources()
                                                    .getAssets().open(assetPath);
                                            try {
                                                WallpaperManager.getInstance(this)
                                                        .setStream(assetStream);
                                            } finally {
                                                assetStream.close();
                                            }
                                            Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
                                            Analytics.logEvent("Photo", "Set as wallpaper");
                                        } catch (IOException e1) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e1) {
                                }
                            }
                        }
                    }
                }
            }
            }

            @Override
            public void onRequestPermissionsResult ( int requestCode, String[] permissions, int[]
            grantResults){
            // Only the wallpaper request is handled here; every other code goes to the superclass.
            if (requestCode == PERMISSION_SET_WALLPAPER_REQUEST_CODE) {
                // An empty result array means the request was interrupted. Index 0 is the only
                // permission requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes with the position saved before the request. A denial does nothing
                    // further.
                    setAsWallpaper(pendingPosition);
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            }

        // Appends an increasing number to the base name until no file with that name exists.
        private static String uniqueFilePath(String dirPathName, String baseName, String extension) {
            File dirFile;
            String possibleName = baseName + extension;
            int number = 0;

            // Tries the bare name first, then appends 1, 2 and so on: if "wallpaper.jpg" and
            // "wallpaper1.jpg" exist, the result ends in "wallpaper2.jpg".
            for(dirFile = new File(dirPathName, possibleName); dirFile.exists(); dirFile = new File(dirPathName, possibleName)) {
                ++number;
                possibleName = baseName + number + extension;
            }

            return "file://" + dirPathName + File.separator + possibleName;
        }

        private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor,
                File outputFile) throws IOException {
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // Copies in 8 KB chunks; read returns -1 at the end of the asset, and only
                // bytesRead bytes of each chunk are written.
                byte[] buffer = new byte[8192];
                inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
                outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } finally {
                // Both streams are closed even after a copy error; closing the buffered output
                // also flushes its last chunk to the file.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure while closing is rethrown, so the caller treats the copy as failed
                    // and deletes the file.
                    throw e;
                }
            }

            }

        /**
         * Binds one square thumbnail per entry in photo_index_files, loading bitmaps through the
         * shared BitmapCache.
         */
        public static final class GalleryAdapter extends RecyclerView.Adapter {

            private BitmapCache imageLoader = null;
            private final LayoutInflater inflater;
            /**
             * Thumbnails come from this array, while share and wallpaper actions read photo_files
             * at the same position.
             */
            int photoFilesResId = R.array.Gallery78960_photo_index_files;
            String[] photoFiles;
            Resources resources;
            private IntListener listener;
            private int columnWidth;

            public GalleryAdapter(Context context, int width, IntListener displaySelectListener) {
                this.inflater = LayoutInflater.from(context);
                this.imageLoader = BitmapCache.getInstance(context);
                this.resources = context.getResources();
                this.photoFiles = this.resources.getStringArray(this.photoFilesResId);
                this.columnWidth = width;
                this.listener = displaySelectListener;
            }

            @Override
            public final int getItemCount() {
                // The item count is fixed when the adapter is created, which is why the
                // RecyclerView is marked fixed-size.
                return this.photoFiles.length;
            }

            @Override
            public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
                ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
                if (thumbHolder != null && thumbHolder.thumbnail != null) {
                    String imagePath = "Gallery78960/gallery_0/" + this.photoFiles[position];
                    ImageTarget target = new ImageTarget(thumbHolder.thumbnail, imagePath);
                    // The view is tagged with the requested path while its image loads.
                    thumbHolder.thumbnail.setTag(imagePath);
                    BitmapDrawable drawable = this.imageLoader.loadDrawable(imagePath,
                            target);
                    // A non-null drawable is shown at once and the tag cleared; otherwise the
                    // image is left to the ImageTarget built above.
                    if (drawable != null) {
                        thumbHolder.thumbnail.setImageDrawable(drawable);
                        thumbHolder.thumbnail.setTag(null);
                    }
                }
            }

            @Override
            public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
                View photoView =
                        LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry,
                                viewGroup, false);
                // Each holder gets the column width for its square size and the listener for taps.
                return new ThumbnailHolder(photoView, this.columnWidth, this.listener);
            }

            /**
             * Handles taps and long-press menus for one thumbnail and forwards both by adapter
             * position.
             */
            public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements
                    View.OnClickListener, View.OnCreateContextMenuListener {

                ImageView thumbnail = null;
                private IntListener clickListener;

                public ThumbnailHolder(final View view, final int width, IntListener listener) {
                    super(view);
                    this.clickListener = listener;
                    view.setOnClickListener(this);
                    // No context menu is registered when both wallpaper and share are off, so a
                    // long press opens nothing.
                    if (wallpaperEnabled || shareEnabled) {
                        view.setOnCreateContextMenuListener(this);
                    }

                    this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                    if (this.thumbnail != null) {
                        // Makes the thumbnail a square whose side is the column width computed in
                        // onCreate.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
                        this.thumbnail.setLayoutParams(layoutParams);
                    }
                }

                @Override
                public final void onClick(View view) {
                    if (this.clickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION for a holder that is
                        // being rebound, and that value is passed on unchanged.
                        int position = this.getAdapterPosition();
                        this.clickListener.onSelected(position);
                    }

                }

                @Override
                public final void onCreateContextMenu(ContextMenu menu, View v,
                        ContextMenu.ContextMenuInfo menuInfo) {
                    // The position becomes each entry's item id, and onContextItemSelected sends
                    // RecyclerView.NO_POSITION to the superclass.
                    int position = this.getAdapterPosition();
                    menu.setHeaderTitle(R.string.photo_context_menu_title);
                    if (wallpaperEnabled) {
                        // Group 1 is the wallpaper action and group 3 the share action, matching
                        // the switch in onContextItemSelected.
                        menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                    }

                    if (shareEnabled) {
                        menu.add(3, position, 0, R.string.photo_context_menu_share);
                    }

                }
            }
        }

        /**
         * An inner class, so it reads and clears the enclosing activity's wallpaperPending flag.
         */
        final class WallpaperReceiver extends BroadcastReceiver {

            private WallpaperReceiver() {

            }

            @Override
            public final void onReceive(Context context, Intent intent) {
            // Changes made by other apps leave the flag false and show no toast; the flag is
            // cleared after one toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
            }

        }
    }
