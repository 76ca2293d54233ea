/*
 * Content provider that serves the app's bundled assets, using the URI path minus its leading
 * slash as the asset name. Opening goes through the AssetManager captured in onCreate, and each
 * failure becomes a FileNotFoundException with a localized message. query returns one row
 * describing the asset, and every file is typed as JPEG. Writes and plain openFile return empty
 * results.
 */
package com.mivorio.dev518376.app560809;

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
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate. Every open and query reads through it.
     */
    private AssetManager assetManager;

    @SuppressWarnings("RefusedBequest")
    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    private static String unableToOpenMessage(Uri uri) {
        // Builds the error text shared by both open methods by inserting the URI into the
        // unable_to_open_file string.
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Strips the leading slash, so a path of /img/a.jpg opens asset img/a.jpg. An empty path
        // yields null and is rejected below.
        String filename = uri.getPath().isEmpty() ? null : uri.getPath().substring(1);
        if (filename == null) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
        try {
            return assetManager.openFd(filename);
        } catch (IOException e) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Same lookup as openAssetFile. The MIME filter and options are not consulted.
        String filename = uri.getPath().isEmpty() ? null : uri.getPath().substring(1);
        if (filename == null) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
        try {
            return assetManager.openFd(filename);
        } catch (IOException e) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        String filename = uri.getPath().isEmpty() ? null : uri.getPath().substring(1);
        // Stays 0 when the path is empty, the asset cannot be opened, or its length is zero.
        long size = 0;
        if (filename != null) {
            try {
                AssetFileDescriptor desc = assetManager.openFd(filename);
                if (desc != null) {
                    size = desc.getLength();
                    // Only the length is needed, so the descriptor is closed right away.
                    desc.close();
                }
            } catch (IOException ignored) {
            }
        }
        String[] columnNames;
        Object[] row;
        // A size of 0 drops the SIZE column. For example, an asset that cannot be opened gives
        // three columns instead of four.
        if(size == 0) {
            columnNames = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
            // DATA carries only the last path segment, not a filesystem path.
            row = new Object[]{uri.getLastPathSegment(), "image/jpeg",  uri.getLastPathSegment()};
        } else {
            columnNames = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
            row = new Object[]{uri.getLastPathSegment(), size, "image/jpeg",  uri.getLastPathSegment()};
        }
        MatrixCursor result = new MatrixCursor(columnNames);
        result.addRow(row);
        return result;
    }

    @SuppressWarnings("RefusedBequest")
    @Override
    public String getType(Uri uri) {
        // Returns the same type for every URI, matching the MIME column reported by query.
        return "image/jpeg";
    }

    // no support for inserting, updating or deleting
    @Override
    public int delete(Uri uri, String arg1, String[] arg2) {
        return 0;
    }
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @SuppressWarnings("RefusedBequest")
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Returns null for any URI. File access goes through the asset-based open methods above.
        return null;
    }
}
