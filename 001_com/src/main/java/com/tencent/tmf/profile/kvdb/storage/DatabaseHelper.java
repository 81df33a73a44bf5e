package com.tencent.tmf.profile.kvdb.storage;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Table access of the profile store: queries, deletes, SQL, and batches of insert/delete
 * operations addressed by the URIs it gives out.
 */
public interface DatabaseHelper {
    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy);

    int delete(String table, String whereClause, String[] whereArgs);

    void execSQL(String sql);

    Uri getInsertUri(String table);

    Uri getDeleteUri(String table);

    /** Runs the operations in one transaction; null when it fails. */
    ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations);
}
