/*
 * Gives DatabaseHelper access to one SQLite file per TableConfig. The file is named after the
 * table, opened lazily with the config's version, and its schema is created, upgraded and
 * optionally downgraded by the config's callback. Plain calls go straight to the database.
 * applyBatch instead wraps the same database in an in-process ContentProvider, so
 * ContentProviderOperations built with getInsertUri or getDeleteUri can run against it, with the
 * URI's last path segment taken as the table name.
 */
package com.tencent.tmf.profile.kvdb.storage;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.tencent.tmf.profile.cache.AppContextHolder;
import com.tencent.tmf.profile.kvdb.TableConfig;

import java.util.ArrayList;

/**
 * DatabaseHelper on an SQLite file named after the table. Batch operations are applied through a
 * local provider whose URIs name the table ("content://tmf.profile/<table>").
 */
public class SqliteDatabaseHelper implements DatabaseHelper {
    private static final String TAG = "TMF_ProfileDb";
    private final TableConfig config;
    private SQLiteOpenHelper helper;

    public SqliteDatabaseHelper(TableConfig config) {
        this.config = config;
    }

    /**
     * Synchronized so that only one helper is created. getWritableDatabase triggers onCreate,
     * onUpgrade or onDowngrade when the file's version differs from the config's.
     */
    private synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(AppContextHolder.getAppContext(), config.tableName + ".db", null, config.version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    config.callback.onCreate(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    config.callback.onUpgrade(db, oldVersion, newVersion);
                }

                @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    if (config.callback instanceof TableConfig.Callback2) {
                        ((TableConfig.Callback2) config.callback).onDowngrade(db, oldVersion, newVersion);
                    } else {
                        // Without a Callback2, the base SQLiteOpenHelper behaviour applies, which
                        // rejects a downgrade with an exception.
                        super.onDowngrade(db, oldVersion, newVersion);
                    }
                }
            };
        }
        return helper.getWritableDatabase();
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return db().query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return db().delete(table, whereClause, whereArgs);
    }

    @Override
    public void execSQL(String sql) {
        db().execSQL(sql);
    }

    @Override
    public Uri getInsertUri(String table) {
        // The insert and delete URIs are identical, so the operation type decides what the
        // provider does, not the URI. For table kv the URI ends in /kv.
        return Uri.parse("content://tmf.profile/" + table);
    }

    @Override
    public Uri getDeleteUri(String table) {
        return Uri.parse("content://tmf.profile/" + table);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        final SQLiteDatabase db = db();
        // The provider is never registered with the system. It only routes each operation to the
        // database, using the URI's last path segment as the table.
        ContentProvider local = new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                long id = db.insert(uri.getLastPathSegment(), null, values);
                // Returns the table URI with the row id appended, for example /5 for row 5, so
                // later operations can back-reference it. A failed insert gives null.
                return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
            }

            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) {
                return db.delete(uri.getLastPathSegment(), selection, selectionArgs);
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                return db.update(uri.getLastPathSegment(), values, selection, selectionArgs);
            }
        };
        // Results fill in order, and each operation receives the array and its own index so it can
        // read earlier results.
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        db.beginTransaction();
        try {
            for (int i = 0; i < operations.size(); i++) {
                results[i] = operations.get(i).apply(local, results, i);
            }
            // Only reached when every operation succeeded. Any exception skips this line, so
            // endTransaction rolls all of them back and the method returns null.
            db.setTransactionSuccessful();
            return results;
        } catch (Exception e) {
            Log.e(TAG, "applyBatch failed: " + e);
            return null;
        } finally {
            db.endTransaction();
        }
    }
}
