/*
 * Rows are kept in memory in insertion order, each with an id equal to its position plus one.
 * insert, query and openFile all find a row by that id, taken as the last path segment of the URI.
 * Tests register it with Robolectric.setupContentProvider under "media", so the content resolver's
 * calls on MediaStore image URIs are answered here.
 */
package com.garrevio.feportal.component.jsapi;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store (authority "media") for the tests: images inserted with a name get a file under the
 * app's pictures folder, and queries list them newest first, all columns asked for; an image's content is that file.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * In insertion order; a row's index is its id minus one.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copies the caller's values, so later changes to them do not reach the stored row.
        ContentValues row = new ContentValues(values);
        // Ids start at 1 and grow by one per insert; nothing is ever removed, so they stay unique.
        long id = rows.size() + 1;
        row.put(MediaStore.Images.Media._ID, id);
        // Without a DATA path, the file is named by DISPLAY_NAME inside the pictures folder;
        // first.jpg, for example, goes there as first.jpg.
        if (!row.containsKey(MediaStore.Images.Media.DATA)) {
            File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            row.put(MediaStore.Images.Media.DATA, new File(dir, row.getAsString(MediaStore.Images.Media.DISPLAY_NAME)).getPath());
        }
        // DATE_MODIFIED equals the id, so a later insert always has the larger value.
        row.put(MediaStore.Images.Media.DATE_MODIFIED, id);
        rows.add(row);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String last = uri.getLastPathSegment();
        // Walking from the end returns the newest rows first; selection, args and sortOrder are
        // ignored.
        for (int i = rows.size() - 1; i >= 0; i--) {
            ContentValues row = rows.get(i);
            // A numeric last segment, as in a single image's URI, keeps only that id; a collection
            // URI keeps every row.
            if (last.matches("\\d+") && row.getAsLong(MediaStore.Images.Media._ID) != Long.parseLong(last)) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                // Columns that the row lacks come out null.
                values[c] = row.get(projection[c]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        for (ContentValues row : rows) {
            if (String.valueOf(row.getAsLong(MediaStore.Images.Media._ID)).equals(uri.getLastPathSegment())) {
                File file = new File(row.getAsString(MediaStore.Images.Media.DATA));
                // Creates the folder so that opening for writing can create the file.
                file.getParentFile().mkdirs();
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
            }
        }
        // Thrown when no row has the URI's id.
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
